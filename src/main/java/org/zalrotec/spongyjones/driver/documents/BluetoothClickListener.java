/*
 * Closes the control menu dialog, then reports code 112 with null data to that dialog's listener
 * when clicked.
 */
package org.zalrotec.spongyjones.driver.documents;

import android.view.View;

class BluetoothClickListener implements View.OnClickListener {
	final ControlMenuDialog d;
	BluetoothClickListener(final ControlMenuDialog dialog) { d = dialog; }

	// Control by Bluetooth.
	@Override public void onClick(View v) { d.dismiss(); d.listener.onUpdated(112, null); }
}
