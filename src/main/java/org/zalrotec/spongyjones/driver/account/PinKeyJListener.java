package org.zalrotec.spongyjones.driver.account;

import android.view.View;
import android.view.View.OnClickListener;

class PinKeyJListener implements OnClickListener {
	final PasswordRegistrationFragment fragment;
	PinKeyJListener(PasswordRegistrationFragment fragment) {
		this.fragment = fragment;
	}	
	@Override
	public void onClick(View v) {
		fragment.errorLabel.setVisibility(View.GONE);
		this.fragment.appendDigit(this.fragment.keyJButton.getText().toString());
	}
}
