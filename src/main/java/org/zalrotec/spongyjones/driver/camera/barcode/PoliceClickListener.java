package org.zalrotec.spongyjones.driver.camera.barcode;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.IntentFilter;
import android.view.View;

class PoliceClickListener implements android.view.View.OnClickListener {
	final CameraBarcodeActivity activity;

	PoliceClickListener (CameraBarcodeActivity activity) {
		this.activity = activity;
	}

	// Share the documents with a nearby device found by Bluetooth discovery.
	@Override
	public void onClick (View view) {
		IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		filter.addAction(BluetoothDevice.ACTION_FOUND);
		activity.registerReceiver(activity.bluetoothReceiver, filter);

		if (activity.bluetoothAdapter != null) {
			activity.bluetoothAdapter.startDiscovery();
		}
	}
}
