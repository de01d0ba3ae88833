/*
 * Connects to the device picked from the discovery list and starts a BluetoothWriteTask that sends
 * the activity's shareDocuments over that open socket. If connecting fails, the socket is closed
 * and a toast reports it.
 */
package org.zalrotec.spongyjones.driver.camera.barcode;

import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;

import java.util.UUID;

class DeviceSelectListener implements android.content.DialogInterface.OnClickListener {
	final BluetoothReceiver receiver;

	DeviceSelectListener (BluetoothReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void onClick (DialogInterface dialog, int which) {
		dialog.cancel();
		BluetoothSocket socket = null;

		try {
			// which is the tapped row, and it matches the device's index in scanResults because
			// the names were listed in that order.
			socket = receiver.activity.scanResults.get(which).createRfcommSocketToServiceRecord(UUID.fromString("45632c79-4891-4dbf-b176-98e15896af2e"));

			if (!socket.isConnected()) {
				socket.connect();
			}

			receiver.activity.controlTask = new BluetoothWriteTask(receiver.activity, receiver.activity.scanResults.get(which).getAddress(), receiver.activity.shareDocuments, socket);
			receiver.activity.controlTask.execute(new String[0]);
		} catch (Exception ex) {
			/* The device could not be connected: release the socket and say so */
			try {
				if (socket != null) {
					socket.close();
				}
			} catch (Exception e) {
			}

			receiver.activity.showToast("Could not connect to the device");
		}
	}
}
