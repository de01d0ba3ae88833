package org.zalrotec.spongyjones.driver.account;

import android.view.View;
import android.view.View.OnClickListener;

class ActivationClickListener implements OnClickListener {
	final AccountRegistrationFragment fragment;
	ActivationClickListener(AccountRegistrationFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public void onClick(View v) {
		this.fragment.hideError();
		this.fragment.activationCode = this.fragment.activationCodeEdit.getText().toString();

		if (this.fragment.activationCode.trim().length() < 5) {
			this.fragment.showError("Invalid activation code.\nActivation code shoud be at least 5 digits long");
		} else {
			new AccountRegistrationTask(this.fragment).execute();
		}
	}
}
