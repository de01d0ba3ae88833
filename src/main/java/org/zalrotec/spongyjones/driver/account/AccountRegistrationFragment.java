package org.zalrotec.spongyjones.driver.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;

import org.zalrotec.spongyjones.driver.R;
import org.zalrotec.spongyjones.driver.remote.RegistrationResult;
import org.zalrotec.spongyjones.driver.account2.AccountManager;
import org.zalrotec.spongyjones.driver.views.UpdatableFragment;
import org.zalrotec.spongyjones.logging.LogManager;

public class AccountRegistrationFragment extends UpdatableFragment {
	static private LogManager log = new LogManager("spongy");
	static { log.setLogcatEnabled(false); }

	static int REQUEST_SCAN = 12;
	private static int REQUEST_SETUP = 11;
	private Button cancelButton;
	private Button mobileAccountButton;
	private Button submitButton;
	private Button registerButton;
	EditText phoneNumberEdit;
	EditText confirmCodeEdit;
	EditText activationCodeEdit;
	TableRow errorRow;
	TextView errorText;
	View stepOneView;
	View stepTwoView;
	TextView phoneLabel;
	AccountManager store;
	RegistrationResult ddlRecord = null;
	private String accountUuid = null;
	String activationCode = null;
	String registrationToken = null;

	public AccountRegistrationFragment() {
		this(null);
	}

	public AccountRegistrationFragment(String accountId) {
		super();
		this.accountUuid = accountId;
	}

	private void bindViews(View rootView) {
		errorText = (TextView) rootView.findViewById(R.id.errorText);
		errorRow = (TableRow) rootView.findViewById(R.id.errorLabel);
		errorRow.setVisibility(View.GONE);

		stepOneView = rootView.findViewById(R.id.account_registration_step_1);
		stepTwoView = rootView.findViewById(R.id.account_registration_step_2);
		stepOneView.setVisibility(View.VISIBLE);
		stepTwoView.setVisibility(View.GONE);

		phoneLabel = (TextView) rootView.findViewById(R.id.textPhoneClean);

		activationCodeEdit = (EditText) rootView.findViewById(R.id.editActivationCode);
		confirmCodeEdit = (EditText) rootView.findViewById(R.id.editConfirmCode);
		phoneNumberEdit = (EditText) rootView.findViewById(R.id.editPhoneNumber);

		cancelButton = (Button) rootView.findViewById(R.id.btn_mobile_cancel);
		cancelButton.setOnClickListener(new CancelClickListener(this));

		mobileAccountButton = (Button) rootView.findViewById(R.id.btn_mobile_account);
		mobileAccountButton.setOnClickListener(new ScanClickListener(this));

		submitButton = (Button) rootView.findViewById(R.id.btn_submit_account);
		submitButton.setOnClickListener(new SubmitClickListener(this));

		registerButton = (Button) rootView.findViewById(R.id.btn_mobile_register);
		registerButton.setOnClickListener(new ActivationClickListener(this));
	}

	@Override
	public void reload() {
		if (this.accountUuid != null) {
			new AccountValidationTask(this, this.accountUuid).execute();
		}
	}

	@Override
	public void refresh() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.store = AccountManager.getInstance(this.getActivity());

		final View fragmentView = inflater.inflate(R.layout.fragment_account_verification, container, false);

		this.bindViews(fragmentView);

		return fragmentView;
	}

	public void hideError() {
		if (errorRow != null && errorText != null) {
			errorRow.setVisibility(View.GONE);
		}
	}

	public void showError(String message) {
		if (errorRow != null && errorText != null) {
			errorRow.setVisibility(View.VISIBLE);
			errorText.setText(message);
		}
	}

	@Override
	public void onActivityResult(int request, int result, Intent data) {
		try {
			if (this.accountUuid != null) {				
				new AccountValidationTask(this, this.accountUuid).execute();
			} else {
				Bundle bundle = data.getExtras();
				if (bundle == null || !bundle.containsKey("account_uuid")) {
					return;
				} else {
					this.accountUuid = bundle.getString("account_uuid");
					new AccountValidationTask(this, this.accountUuid).execute();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
