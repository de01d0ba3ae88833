package org.zalrotec.spongyjones.driver.documents;

import android.view.View;

class ActionClickListener11 implements View.OnClickListener {
	final DocumentListFragment f;
	ActionClickListener11(final DocumentListFragment fragment) { f = fragment; }

	// Control.
	@Override public void onClick(View v) { f.onUpdated(11, null); }
}
