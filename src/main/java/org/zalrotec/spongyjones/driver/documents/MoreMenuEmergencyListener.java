/*
 * Dismisses the more menu, then sends code 13 with null data to the menu's listener.
 */
package org.zalrotec.spongyjones.driver.documents;

import android.view.View;

class MoreMenuEmergencyListener implements View.OnClickListener {
	final MoreMenuDialog m;
	MoreMenuEmergencyListener(final MoreMenuDialog menu) { m = menu; }
	
	// Emergency.
	@Override public void onClick(View v) { m.dismiss(); m.listener.onUpdated(13, null); }
}
