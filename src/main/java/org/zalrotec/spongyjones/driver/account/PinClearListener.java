package org.zalrotec.spongyjones.driver.account;

import android.view.View;
import android.view.View.OnClickListener;

class PinClearListener implements OnClickListener {
	final PasswordRegistrationFragment fragment;
	PinClearListener(PasswordRegistrationFragment fragment) {
		this.fragment = fragment;
	}	
	@Override
	public void onClick(View v) {
		fragment.errorLabel.setVisibility(View.GONE);
		this.fragment.pin = "";
		this.fragment.appendDigit("");
	}
}
