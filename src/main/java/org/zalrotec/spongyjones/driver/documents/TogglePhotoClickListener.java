/*
 * Tapping the portrait advances the share dialog's photo/QR cycle by one step.
 */
package org.zalrotec.spongyjones.driver.documents;

import android.view.View;

class TogglePhotoClickListener implements View.OnClickListener {
	final ShareDialog d;
	TogglePhotoClickListener(final ShareDialog dialog) { d = dialog; }

	// Toggle view.
	@Override public void onClick(View v) { d.cycleView(); }
}
