package org.zalrotec.spongyjones.driver.account;

import android.view.View;
import android.view.View.OnClickListener;

class PinKeyHListener implements OnClickListener {
	final PasswordRegistrationFragment fragment;
	PinKeyHListener(PasswordRegistrationFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public void onClick(View v) {
		fragment.errorLabel.setVisibility(View.GONE);
		this.fragment.appendDigit(this.fragment.keyHButton.getText().toString());
	}
}
