/*
 * Closes the control menu dialog, then reports code 111 with null data to that dialog's listener
 * when clicked.
 */
package org.zalrotec.spongyjones.driver.documents;

import android.view.View;

class HceClickListener implements View.OnClickListener {
	final ControlMenuDialog d;
	HceClickListener(final ControlMenuDialog dialog) { d = dialog; }

	// Control by NFC card emulation.
	@Override public void onClick(View v) { d.dismiss(); d.listener.onUpdated(111, null); }
}
