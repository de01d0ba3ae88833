package org.zalrotec.spongyjones.driver.account;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import org.zalrotec.spongyjones.driver.camera.barcode.CameraBarcodeActivity;

class ScanClickListener implements OnClickListener {
	final AccountRegistrationFragment fragment;
	ScanClickListener(AccountRegistrationFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public void onClick(View v) {			
		this.fragment.errorRow.setVisibility(View.GONE);
		Intent intent = new Intent(this.fragment.getActivity(), CameraBarcodeActivity.class);
		this.fragment.startActivityForResult(intent, AccountRegistrationFragment.REQUEST_SCAN);
	}
}
