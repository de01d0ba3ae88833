/*
 * Tapping the QR image advances the share dialog's photo/QR cycle by one step.
 */
package org.zalrotec.spongyjones.driver.documents;

import android.view.View;

class ToggleQrClickListener implements View.OnClickListener {
	final ShareDialog d;
	ToggleQrClickListener(final ShareDialog dialog) { d = dialog; }

	// Toggle view.
	@Override public void onClick(View v) { d.cycleView(); }
}
