package org.zalrotec.spongyjones.driver.account;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import org.zalrotec.spongyjones.driver.R;
import org.zalrotec.spongyjones.driver.remote.SpongyApi;

class AccountValidationTask extends AsyncTask<String, String, String> {
	final AccountRegistrationFragment fragment;
	boolean dismissed = false;
	boolean cancelled = false;
	String accountUuid = null;
	String phoneNumber = null;
	String confirmCode = null;

	private Exception error;
	ProgressDialog progressDialog = null;

	public AccountValidationTask(AccountRegistrationFragment fragment, String accountId) {
		super();
		this.fragment = fragment;
		this.accountUuid = accountId;
	}
	public AccountValidationTask(AccountRegistrationFragment fragment, String phoneNumber,
			String confirmCode) {
		super();
		this.fragment = fragment;
		this.phoneNumber = phoneNumber;
		this.confirmCode = confirmCode;
	}

	protected String validateAccount(String... items) {
		try {
			publishProgress("Account validation");

			AccountRegistrationReceiver.clearState();
			fragment.ddlRecord = SpongyApi.registerAccount(this.accountUuid,
					this.phoneNumber, this.confirmCode);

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
			if (fragment.ddlRecord == null) {
				this.fragment.showError("Error retrieving the associated DDL record. "
						+ "Please verify the provided information and make sure that DDL Registration was performed prior to "
						+ "requesting your Digital Driving License.");
			} else {
				this.fragment.stepOneView.setVisibility(View.GONE);
				this.fragment.stepTwoView.setVisibility(View.VISIBLE);
				this.fragment.phoneLabel.setText(fragment.ddlRecord.phone);
			}
		}

	}
	protected void showProgress(String... text) {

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

	@Override
	protected String doInBackground(String... arg0) {
		return validateAccount(arg0);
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
