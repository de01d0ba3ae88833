package org.zalrotec.spongyjones.driver.documents;

import android.view.View;

class ActionClickListener19 implements View.OnClickListener {
	final DocumentListFragment f;
	ActionClickListener19(final DocumentListFragment fragment) { f = fragment; }

	// Quit.
	@Override public void onClick(final View view) { f.onUpdated(19, null); }
}
