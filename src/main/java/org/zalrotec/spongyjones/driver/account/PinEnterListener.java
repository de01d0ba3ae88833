package org.zalrotec.spongyjones.driver.account;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import org.zalrotec.spongyjones.driver.ActivityApplication;

class PinEnterListener implements OnClickListener {
	final PasswordRegistrationFragment fragment;
	PinEnterListener(PasswordRegistrationFragment fragment) {
		this.fragment = fragment;
	}	
	@Override
	public void onClick(View v) {
		try {
			String pin = this.fragment.pin;
			if (pin.length() < 4) {
				this.fragment.errorLabel.setText("Pin code should contain at minimum 4 digits");
				this.fragment.errorLabel.setVisibility(View.VISIBLE);
				this.fragment.appendDigit("");
			} else if (this.fragment.firstPin == null) {
				this.fragment.firstPin = pin;
				this.fragment.errorLabel.setVisibility(View.GONE);
				this.fragment.actionLabel.setText("Pin code verification - 2/2");
				this.fragment.enterButton.setText("Register");
				this.fragment.appendDigit("");
			} else {
				if (this.fragment.confirmPin == null) {
					this.fragment.confirmPin = pin;
					if (!this.fragment.firstPin.equals(this.fragment.confirmPin)) {
						this.fragment.firstPin = null;
						this.fragment.confirmPin = null;
						this.fragment.actionLabel.setText("Pin code registration - 1/2");
						this.fragment.enterButton.setText("Next");

						this.fragment.errorLabel.setText("The provided pin codes do not match");
						this.fragment.errorLabel.setVisibility(View.VISIBLE);
						this.fragment.appendDigit("");
					} else {
						this.fragment.errorLabel.setVisibility(View.GONE);

						this.fragment.store.setupAccount(this.fragment.accountUuid, this.fragment.userUuid, 
								this.fragment.activationCode, this.fragment.registrationToken, pin);
						
						Intent intent = new Intent(this.fragment.getActivity(), ActivityApplication.class);
						this.fragment.startActivityForResult(intent, 4097);
					}
				}
			}
		} catch (Exception ex) {
			this.fragment.confirmPin = null;
			this.fragment.errorLabel.setText("The pin code could not be registered, please try again");
			this.fragment.errorLabel.setVisibility(View.VISIBLE);
			this.fragment.appendDigit("");
		}
	}
}
