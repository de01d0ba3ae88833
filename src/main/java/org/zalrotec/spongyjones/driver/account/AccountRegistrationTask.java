package org.zalrotec.spongyjones.driver.account;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.ContextThemeWrapper;
import android.view.ViewGroup.LayoutParams;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.zalrotec.spongyjones.driver.ActivityRegistration;
import org.zalrotec.spongyjones.driver.R;
import org.zalrotec.spongyjones.driver.remote.SpongyApi;
import org.zalrotec.spongyjones.driver.account2.DeviceInfo;
import org.zalrotec.spongyjones.driver.config.ClientCredentials;
import org.zalrotec.spongyjones.util.CodecUtils;

class AccountRegistrationTask extends AsyncTask<String, String, String> {
	final AccountRegistrationFragment fragment;
	private String senderId = "YOUR_GCM_SENDER_ID";

	private Exception error;
	ProgressDialog progressDialog = null;

	public AccountRegistrationTask(AccountRegistrationFragment fragment) {
		super();
		this.fragment = fragment;
	}

	private String sha256Hex(String target) throws UnsupportedEncodingException, NoSuchAlgorithmException {
		MessageDigest digest = MessageDigest.getInstance("SHA-256");

		digest.update(target.getBytes("utf-8"));
		byte[] rawRegistrationDigest = digest.digest();

		return CodecUtils.toHex(rawRegistrationDigest);
	}

	protected String registerAccount(String... items) {
		try {
			publishProgress("Account validation pending");

			String registrationId = null;
			if (this.senderId != null) {
				final GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(fragment.getActivity());
				registrationId = gcm.register(this.senderId);
			}
			ClientCredentials credentials = DeviceInfo.currentInstance().getDetails();

			this.fragment.registrationToken = SpongyApi.validateAccount(this.fragment.ddlRecord.accountUuid,
					sha256Hex(this.fragment.activationCode), registrationId, 
					credentials.phoneId, credentials.androidId, credentials.deviceInfo);
			
		} catch (Exception e) {
			this.error = e;
		}
		return null;
	}
	protected void showResult(String text) {

		if (this.progressDialog != null) {
			this.progressDialog.dismiss();
		}
		this.progressDialog = null;

		if (this.error != null) {
			this.fragment.showError(this.error.getMessage());
		} else {
			((ActivityRegistration)this.fragment.getActivity()).showFragment(new PasswordRegistrationFragment(this.fragment.ddlRecord.accountUuid,
					this.fragment.ddlRecord.userUuid, this.fragment.activationCode, this.fragment.registrationToken));
		}
	}
	protected void showProgress(String... text) {
		if (this.fragment.activationCode != null) {
			try {
				if (this.progressDialog == null) {
					this.progressDialog = ProgressDialog.show(new ContextThemeWrapper(this.fragment.getActivity(),
							R.style.AlertDialogStyle), "Please wait ...", text[0], true);
					this.progressDialog.setCancelable(true);
					this.progressDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				}
				this.progressDialog.setMessage(text[0]);
				this.progressDialog.show();

			} catch (Exception ex) {
			}
		}
	}

	@Override
	protected String doInBackground(String... arg0) {
		return registerAccount(arg0);
	}

	@Override
	protected void onPostExecute(String result) {
		showResult(result);
	}

	@Override
	protected void onProgressUpdate(String... result) {
		showProgress(result);
	}
}
