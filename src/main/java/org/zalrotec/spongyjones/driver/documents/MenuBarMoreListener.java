/*
 * Sends code 10 with null data to the document list fragment's onUpdated.
 */
package org.zalrotec.spongyjones.driver.documents;

import android.view.View;

class MenuBarMoreListener implements View.OnClickListener {
	final DocumentListFragment f;
	MenuBarMoreListener(final DocumentListFragment fragment) { f = fragment; }

	@Override public void onClick(View v) { f.onUpdated(10, null); }
}
