/*
 * Closes the dialog it is attached to on a tap; BluetoothReceiver attaches it to the single 'No
 * available device found' entry.
 */
package org.zalrotec.spongyjones.driver.camera.barcode;

import android.content.DialogInterface;

class CancelDialogListener implements android.content.DialogInterface.OnClickListener {
	final BluetoothReceiver receiver;

	CancelDialogListener (BluetoothReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void onClick (DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
