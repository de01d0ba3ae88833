/*
 * Toggles the flash on a tap by closing the camera and reopening it with the flipped setting, then
 * restarting the preview and redrawing the viewfinder. Any failure in these steps shows an error
 * alert.
 */
package org.zalrotec.spongyjones.driver.camera.barcode;

import android.view.View;

class ToggleClickListener implements android.view.View.OnClickListener {
	final CameraBarcodeActivity activity;

	ToggleClickListener (CameraBarcodeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick (View view) {
		try {
			activity.camera.stopPreview();
			activity.camera.closeDriver();

			activity.flashEnabled = !activity.flashEnabled;

			activity.camera.openDriver(activity.surfaceHolder, activity.flashEnabled, activity.autoFocusEnabled);
			activity.camera.startPreview();

			activity.viewfinderView.invalidate();
		} catch (Exception ex) {
			activity.showAlert("Error", "Could not initialize camera. Please try restarting device.");
		}
	}
}
