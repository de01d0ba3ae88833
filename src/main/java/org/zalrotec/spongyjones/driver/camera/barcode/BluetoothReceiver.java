/*
 * Drives Bluetooth device discovery for the barcode activity through broadcast intents. When the
 * adapter turns on it starts discovery, and the start of discovery resets the activity's
 * scanResults list and shows a progress dialog. Each found device is kept only if a test
 * connection on the fixed service UUID succeeds. The end of discovery dismisses the dialog and
 * lists the kept devices by name, or shows a single no-device entry; a pick from that list is
 * handled by DeviceSelectListener, which reads the same scanResults by index.
 */
package org.zalrotec.spongyjones.driver.camera.barcode;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.ContextThemeWrapper;
import android.view.WindowManager.LayoutParams;

import java.util.ArrayList;
import java.util.UUID;

import org.zalrotec.spongyjones.driver.R;

class BluetoothReceiver extends BroadcastReceiver {
	final CameraBarcodeActivity activity;

	BluetoothReceiver (CameraBarcodeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive (Context context, Intent intent) {
		String action = intent.getAction();

		if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
			int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);

			if (state == BluetoothAdapter.STATE_ON) {
				activity.bluetoothAdapter.startDiscovery();
			}
		} else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
			// A fresh list for each discovery run, so devices from an earlier scan are not offered
			// again.
			activity.scanResults = new ArrayList<BluetoothDevice>();

			// Show progress
			ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(activity, R.style.AlertDialogStyle);

			activity.progressDialog = ProgressDialog.show(contextThemeWrapper, "Please wait ...", "Bluetooth scanning in progress...", true);
			activity.progressDialog.setCancelable(false);
			activity.progressDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
			activity.progressDialog.dismiss();

			if ((activity.scanResults != null) && (activity.scanResults.size() > 0)) {
				// Show alert
				ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(activity, R.style.AlertDialogStyle);
				Builder alertDialogBuilder = new AlertDialog.Builder(contextThemeWrapper);

				alertDialogBuilder.setTitle("Device discovery (" + activity.scanResults.size() + ")");

				// Names are filled in list order, so the index the dialog reports on a tap is also
				// that device's index in scanResults.
				String[] deviceNames = new String[activity.scanResults.size()];

				for (int i = 0 ; i < activity.scanResults.size() ; i ++) {
					deviceNames[i] = activity.scanResults.get(i).getName();
				}

				alertDialogBuilder.setItems(deviceNames, new DeviceSelectListener(this));

				// create alert dialog
				AlertDialog alertDialog = alertDialogBuilder.create();

				// show it
				alertDialog.show();
			}

			// A run that kept no device still shows a dialog, whose only entry just closes it.
			if ((activity.scanResults != null) && (activity.scanResults.size() == 0)) {
				// Show alert
				ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(activity, R.style.AlertDialogStyle);
				Builder alertDialogBuilder = new AlertDialog.Builder(contextThemeWrapper);

				alertDialogBuilder.setTitle("Device discovery (" + activity.scanResults.size() + ")");
				alertDialogBuilder.setItems(new String[] {"No available device found"}, new CancelDialogListener(this));

				// create alert dialog
				AlertDialog alertDialog = alertDialogBuilder.create();

				// show it
				alertDialog.show();
			}
		} else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			BluetoothSocket socket = null;

			try {
				// The connection is opened only to test that the device answers on this UUID and
				// is closed again at once; devices failing the test never reach scanResults.
				socket = device.createInsecureRfcommSocketToServiceRecord(UUID.fromString("45632c79-4891-4dbf-b176-98e15896af2e"));

				if (!socket.isConnected()) {
					socket.connect();
				}

				activity.scanResults.add(device);
				socket.close();
			} catch (Exception ex) {
				/* Devices that cannot be connected are not listed */
				try {
					if (socket != null) {
						socket.close();
					}
				} catch (Exception e) {
				}
			}
		}
	}
}
