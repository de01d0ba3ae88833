/*
 * Closes the barcode activity when the view it is attached to is tapped.
 */
package org.zalrotec.spongyjones.driver.camera.barcode;

import android.view.View;

class FinishClickListener implements android.view.View.OnClickListener {
	final CameraBarcodeActivity activity;

	FinishClickListener (CameraBarcodeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick (View view) {
		activity.finish();
	}
}
