/*
 * Refreshes the camera preview when the view it is attached to is tapped.
 */
package org.zalrotec.spongyjones.driver.camera.barcode;

import android.view.View;

class PreviewClickListener implements android.view.View.OnClickListener {
	final CameraBarcodeActivity activity;

	PreviewClickListener (CameraBarcodeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick (View view) {
		activity.camera.refreshPreview();
	}
}
