package org.zalrotec.spongyjones.driver.account;

import android.view.View;
import android.view.View.OnClickListener;

class PinKeyIListener implements OnClickListener {
	final PasswordRegistrationFragment fragment;
	PinKeyIListener(PasswordRegistrationFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public void onClick(View v) {
		fragment.errorLabel.setVisibility(View.GONE);
		this.fragment.appendDigit(this.fragment.keyIButton.getText().toString());
	}
}
