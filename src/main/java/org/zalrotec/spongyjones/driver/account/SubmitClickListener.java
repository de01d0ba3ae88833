package org.zalrotec.spongyjones.driver.account;

import android.view.View;
import android.view.View.OnClickListener;

class SubmitClickListener implements OnClickListener {
	final AccountRegistrationFragment fragment;
	SubmitClickListener(AccountRegistrationFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public void onClick(View v) {
		this.fragment.errorRow.setVisibility(View.GONE);

		final String phoneNumber = this.fragment.phoneNumberEdit.getText().toString();
		final String confirmCode = this.fragment.confirmCodeEdit.getText().toString();

		if (phoneNumber.trim().length() < 8) {
			this.fragment.showError("Invalid phone number.\nPhone number should be at least 8 digit long including the international dialing code");
		} else if (confirmCode.trim().length() < 4) {
			this.fragment.showError("Invalid confirmation code.\nConfirmation code should be at least 4 digits");
		} else {
			new AccountValidationTask(this.fragment, phoneNumber, confirmCode).execute();
		}
	}
}
