/*
 * Refocuses the camera on a tap: by area with the activity's reader where the handler supports it,
 * else through an auto-focus request answered to that handler. Taps are ignored while no handler
 * exists.
 */
package org.zalrotec.spongyjones.driver.camera.barcode;

import android.view.View;

import org.zalrotec.spongyjones.driver.R;

class AutoFocusClickListener implements android.view.View.OnClickListener {
	final CameraBarcodeActivity activity;

	AutoFocusClickListener (CameraBarcodeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick (View view) {
		if (activity.getHandler() != null) {
			if (activity.getHandler().canFocusOnArea()) {
				activity.getHandler().focusOnArea(activity.getReader());
			} else {
				activity.camera.requestAutoFocus(activity.getHandler(), R.id.auto_focus);
			}
		}
	}
}
