/*
 * Stops the dialog's polling task and clears the card state, also in the HCE service, then
 * dismisses the dialog and reports code 0 to the listener if one is set.
 */
package org.zalrotec.spongyjones.driver.documents;

import android.view.View;

import org.zalrotec.spongyjones.driver.hce.HceHostApduService;

class CancelHceClickListener implements View.OnClickListener {
	final HceProgressDialog d;
	CancelHceClickListener(final HceProgressDialog dialog) { d = dialog; }

	// Cancel.
	@Override public void onClick(View v) {
		if (d.progressTask != null) { d.progressTask.running = false; d.progressTask = null; }
		d.cardState = null;
		HceHostApduService.setState(d.cardState);
		d.dismiss();
		if (d.listener != null) { d.listener.onUpdated(0, null); }
	}
}
