/*
 * Dismisses the more menu, then sends code 14 with null data to its listener.
 */
package org.zalrotec.spongyjones.driver.documents;

import android.view.View;

class MoreMenuMessagesListener implements View.OnClickListener {
	final MoreMenuDialog m;
	MoreMenuMessagesListener(final MoreMenuDialog menu) { m = menu; }
	
	// Messages.
	@Override public void onClick(View v) { m.dismiss(); m.listener.onUpdated(14, null); }
}
