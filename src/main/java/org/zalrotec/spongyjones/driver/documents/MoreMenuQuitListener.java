/*
 * Dismisses the more menu, then sends code 19 with null data to its listener.
 */
package org.zalrotec.spongyjones.driver.documents;

import android.view.View;

class MoreMenuQuitListener implements View.OnClickListener {
	final MoreMenuDialog m;
	MoreMenuQuitListener(final MoreMenuDialog menu) { m = menu; }
	
	// Quit.
	@Override public void onClick(View v) { m.dismiss(); m.listener.onUpdated(19, null); }
}
