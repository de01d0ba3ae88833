/*
 * Asks the control menu dialog to rebuild its code through updateCode when clicked.
 */
package org.zalrotec.spongyjones.driver.documents;

import android.view.View;

class RefreshClickListener implements View.OnClickListener {
	final ControlMenuDialog d;
	RefreshClickListener(final ControlMenuDialog dialog) { d = dialog; }

	@Override public void onClick(View v) { d.updateCode(); }
}
