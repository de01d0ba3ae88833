/*
 * Closes the more menu without notifying its listener, unlike the other menu buttons.
 */
package org.zalrotec.spongyjones.driver.documents;

import android.view.View;

class MoreMenuDismissListener implements View.OnClickListener {
	final MoreMenuDialog m;
	MoreMenuDismissListener(final MoreMenuDialog menu) { m = menu; }
	
	// Cancel.
	@Override public void onClick(View v) { m.dismiss(); }
}
