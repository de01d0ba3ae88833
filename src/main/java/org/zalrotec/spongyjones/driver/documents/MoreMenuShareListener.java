/*
 * Dismisses the more menu, then sends code 12 with null data to its listener.
 */
package org.zalrotec.spongyjones.driver.documents;

import android.view.View;

class MoreMenuShareListener implements View.OnClickListener {
	final MoreMenuDialog m;
	MoreMenuShareListener(final MoreMenuDialog menu) { m = menu; }
	
	// Share.
	@Override public void onClick(View v) { m.dismiss(); m.listener.onUpdated(12, null); }
}
