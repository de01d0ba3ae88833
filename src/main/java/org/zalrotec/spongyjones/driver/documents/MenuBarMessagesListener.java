/*
 * Sends code 14 with null data to the document list fragment's onUpdated when clicked.
 */
package org.zalrotec.spongyjones.driver.documents;

import android.view.View;

class MenuBarMessagesListener implements View.OnClickListener {
	final DocumentListFragment f;
	MenuBarMessagesListener(final DocumentListFragment fragment) { f = fragment; }

	// Messages.
	@Override public void onClick(View v) { f.onUpdated(14, null); }
}
