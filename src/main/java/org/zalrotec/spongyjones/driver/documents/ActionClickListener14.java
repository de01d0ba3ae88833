package org.zalrotec.spongyjones.driver.documents;

import android.view.View;

class ActionClickListener14 implements View.OnClickListener {
	final DocumentListFragment f;
	ActionClickListener14(final DocumentListFragment fragment) { f = fragment; }

	// Messages.
	@Override public void onClick(View v) { f.onUpdated(14, null); }
}
