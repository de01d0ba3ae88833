package org.zalrotec.spongyjones.driver.account;

import android.view.View;
import android.view.View.OnClickListener;

import org.zalrotec.spongyjones.driver.ActivityRegistration;

class CancelClickListener implements OnClickListener {
	final AccountRegistrationFragment fragment;
	CancelClickListener(AccountRegistrationFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public void onClick(View v) {
		ActivityRegistration activity = (ActivityRegistration)this.fragment.getActivity();
		activity.confirmExit();
	}
}
