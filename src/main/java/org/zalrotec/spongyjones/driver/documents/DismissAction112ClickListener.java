package org.zalrotec.spongyjones.driver.documents;

import android.view.View;

class DismissAction112ClickListener implements View.OnClickListener {
	final ControlMenuDialog d;
	DismissAction112ClickListener(final ControlMenuDialog dialog) { d = dialog; }

	// Action 112.
	@Override public void onClick(View v) { d.dismiss(); d.listener.onUpdated(112, null); }
}
