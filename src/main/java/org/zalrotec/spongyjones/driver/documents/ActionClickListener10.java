package org.zalrotec.spongyjones.driver.documents;

import android.view.View;

class ActionClickListener10 implements View.OnClickListener {
	final DocumentListFragment f;
	ActionClickListener10(final DocumentListFragment fragment) { f = fragment; }

	@Override public void onClick(View v) { f.onUpdated(10, null); }
}
