/*
 * Clears the control menu's card state and hands that null to the HCE service before dismissing
 * the menu.
 */
package org.zalrotec.spongyjones.driver.documents;

import android.view.View;

import org.zalrotec.spongyjones.driver.hce.HceHostApduService;

class CloseHceClickListener implements View.OnClickListener {
	final ControlMenuDialog d;
	CloseHceClickListener(final ControlMenuDialog dialog) { d = dialog; }

	// Close.
	@Override public void onClick(View v) {
		d.cardState = null;
		HceHostApduService.setState(d.cardState);
		d.dismiss();
	}
}
