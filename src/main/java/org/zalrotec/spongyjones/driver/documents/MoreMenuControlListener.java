/*
 * Dismisses the more menu first, then reports code 11 with null data to its listener.
 */
package org.zalrotec.spongyjones.driver.documents;

import android.view.View;

class MoreMenuControlListener implements View.OnClickListener {
	final MoreMenuDialog m;
	MoreMenuControlListener(final MoreMenuDialog menu) { m = menu; }
	
	// Control.
	@Override public void onClick(View v) { m.dismiss(); m.listener.onUpdated(11, null); }
}
