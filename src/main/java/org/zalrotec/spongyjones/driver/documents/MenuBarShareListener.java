/*
 * Sends code 12 with null data to the document list fragment's onUpdated when clicked.
 */
package org.zalrotec.spongyjones.driver.documents;

import android.view.View;

class MenuBarShareListener implements View.OnClickListener {
	final DocumentListFragment f;
	MenuBarShareListener(final DocumentListFragment fragment) { f = fragment; }

	// Share.
	@Override public void onClick(View v) { f.onUpdated(12, null); }
}
