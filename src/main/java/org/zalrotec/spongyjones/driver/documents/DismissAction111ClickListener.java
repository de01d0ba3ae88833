package org.zalrotec.spongyjones.driver.documents;

import android.view.View;

class DismissAction111ClickListener implements View.OnClickListener {
	final ControlMenuDialog d;
	DismissAction111ClickListener(final ControlMenuDialog dialog) { d = dialog; }

	// Action 111.
	@Override public void onClick(View v) { d.dismiss(); d.listener.onUpdated(111, null); }
}
