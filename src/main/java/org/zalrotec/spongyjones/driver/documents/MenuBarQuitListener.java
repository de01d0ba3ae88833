/*
 * Sends code 19 with null data to the document list fragment's onUpdated when clicked.
 */
package org.zalrotec.spongyjones.driver.documents;

import android.view.View;

class MenuBarQuitListener implements View.OnClickListener {
	final DocumentListFragment f;
	MenuBarQuitListener(final DocumentListFragment fragment) { f = fragment; }

	// Quit.
	@Override public void onClick(final View view) { f.onUpdated(19, null); }
}
