package org.zalrotec.spongyjones.driver.documents;

import android.view.View;

class ActionClickListener12 implements View.OnClickListener {
	final DocumentListFragment f;
	ActionClickListener12(final DocumentListFragment fragment) { f = fragment; }

	// Share.
	@Override public void onClick(View v) { f.onUpdated(12, null); }
}
