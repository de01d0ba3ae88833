/*
 * Calls the control menu dialog's updateCode on click, the same as the refresh button.
 */
package org.zalrotec.spongyjones.driver.documents;

import android.view.View;

class SyncClickListener implements View.OnClickListener {
	final ControlMenuDialog d;
	SyncClickListener(final ControlMenuDialog dialog) { d = dialog; }

	// HCE Sync.
	@Override public void onClick(View v) { d.updateCode(); }
}
