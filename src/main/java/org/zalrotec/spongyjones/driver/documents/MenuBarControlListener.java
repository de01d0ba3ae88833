/*
 * Sends code 11 with null data to the document list fragment's onUpdated when clicked.
 */
package org.zalrotec.spongyjones.driver.documents;

import android.view.View;

class MenuBarControlListener implements View.OnClickListener {
	final DocumentListFragment f;
	MenuBarControlListener(final DocumentListFragment fragment) { f = fragment; }

	// Control.
	@Override public void onClick(View v) { f.onUpdated(11, null); }
}
