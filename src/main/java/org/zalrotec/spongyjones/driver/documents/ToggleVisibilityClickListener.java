/*
 * Flips the fragment's message list between visible and gone; a list that is INVISIBLE counts as
 * not visible and becomes visible.
 */
package org.zalrotec.spongyjones.driver.documents;

import android.view.View;

class ToggleVisibilityClickListener implements View.OnClickListener {
	final DocumentListFragment f;
	ToggleVisibilityClickListener(final DocumentListFragment fragment) { f = fragment; }
	
	@Override public void onClick(final View view) {
		f.messageList.setVisibility(f.messageList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}
}
