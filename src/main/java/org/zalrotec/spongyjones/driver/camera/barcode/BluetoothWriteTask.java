/*
 * Sends documents to a Bluetooth device in a background task and then closes the activity. Given a
 * connected socket it writes at once; given a UUID it first enables the adapter, waiting up to
 * about nine seconds, and connects to the device by address. The stream is a zero byte, then the
 * device address and each document, every item preceded by its length as six ASCII digits, then
 * '000000'. The task then waits for one reply byte before closing the socket. Progress text goes
 * to a dialog, and on completion the adapter is switched off and a failure shows a toast.
 */
package org.zalrotec.spongyjones.driver.camera.barcode;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.AsyncTask;
import android.view.ContextThemeWrapper;
import android.view.WindowManager.LayoutParams;

import java.util.UUID;

import org.zalrotec.spongyjones.driver.R;
import org.zalrotec.spongyjones.driver.documents.store.DocumentStore;

class BluetoothWriteTask extends AsyncTask {
	final CameraBarcodeActivity activity;
	String deviceAddress;
	String[] documentIds;
	ProgressDialog progressDialog = null;
	private BluetoothSocket socket = null;
	/**
	 * Set by any exception during sending or when a progress dialog cannot be shown, and read once
	 * the transfer is done.
	 */
	public boolean failed = false;
	String uuid;

	public BluetoothWriteTask (CameraBarcodeActivity activity, String deviceAddress, String[] documentIds, BluetoothSocket socket) {
		this.activity = activity;
		this.documentIds = documentIds;
		this.deviceAddress = deviceAddress;
		this.socket = socket;

		loadDocumentIds();
	}

	public BluetoothWriteTask (CameraBarcodeActivity activity, String deviceAddress, String[] documentIds, String uuid) {
		this.activity = activity;
		this.documentIds = documentIds;
		this.deviceAddress = deviceAddress;
		this.uuid = uuid;

		loadDocumentIds();
	}

	private void loadDocumentIds () {
		/* Documents to send: the principal one unless others were chosen */
		try {
			// If the store lookup throws, documentIds stays null and the send loop's access throws
			// in turn, which marks the transfer as failed.
			if (documentIds == null)
				documentIds = new String[] {DocumentStore.create().findPrincipal().uuid};
		} catch (Exception ex) {
		}
	}

	protected String sendData (String... message) {
		try {
			if (socket == null) {
				// Each pass decrements before the check, so starting from 10 the loop sleeps at
				// most nine times, about nine seconds, before giving up.
				int countDown = 10;

				if (!activity.bluetoothAdapter.isEnabled()) {
					activity.bluetoothAdapter.enable();
				}

				while (!activity.bluetoothAdapter.isEnabled()) {
					if (--countDown <= 0) {
						break;
					}

					publishProgress(new String[] {"Bluetooth enablement ongoing..."});

					Thread.sleep(1000);
				}

				if (activity.bluetoothAdapter.isEnabled()) {
					BluetoothDevice device = activity.bluetoothAdapter.getRemoteDevice(deviceAddress);

					socket = device.createRfcommSocketToServiceRecord(UUID.fromString(uuid));

					if (!socket.isConnected()) {
						socket.connect();
					}
				}
			}

			if (socket != null) {
				// Start marker
				int byteCount = 0;
				publishProgress(new String[] {"Writing data..."});

				socket.getOutputStream().write(0);
				socket.getOutputStream().flush();

				/* Send the device address */
				byte[] buffer = deviceAddress.getBytes();
				// Zero-pads the length to six digits; a 17-byte address gives '000017'. A length
				// of seven or more digits is written as it is, without padding.
				String buflen = "" + buffer.length;
				while (buflen.length() < 6) {
					buflen = "0" + buflen;
				}

				socket.getOutputStream().write(buflen.getBytes());
				socket.getOutputStream().flush();

				socket.getOutputStream().write(buffer);
				socket.getOutputStream().flush();

				/* Send all documents, each prefixed by its six-digit length */
				for (int i = 0 ; i < documentIds.length ; i ++) {
					buffer = DocumentStore.create().findByUuid(documentIds[i]).toBytes();
					buflen = "" + buffer.length;
					while (buflen.length() < 6) {
						buflen = "0" + buflen;
					}

					byteCount += buffer.length;
					publishProgress(new String[] {"Writing " + byteCount + " bytes..."});

					socket.getOutputStream().write(buflen.getBytes());
					socket.getOutputStream().flush();

					socket.getOutputStream().write(buffer);
					socket.getOutputStream().flush();
				}

				// Notify that this is the end of transaction
				publishProgress(new String[] {"Writing " + byteCount + " bytes..."});

				// Six zeros read as a zero length, which marks the end of the transfer.
				socket.getOutputStream().write("000000".getBytes());
				socket.getOutputStream().flush();

				// Wait for the peer's reply
				socket.getInputStream().read();
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
			failed = true;
		} finally {
			// The socket is closed on every path, including when it was passed in already
			// connected.
			try {
				if (socket != null) {
					socket.close();
				}
			} catch (Exception ex) {
				/* Ignoring errors on close of socket */
			}
		}

		return (null);
	}

	protected void onTransferDone (String result) {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}

		progressDialog = null;

		// The adapter is turned off after every transfer, failed or not, whenever it is on at this
		// point.
		if (activity.bluetoothAdapter != null && activity.bluetoothAdapter.isEnabled()) {
			activity.bluetoothAdapter.disable();
		}

		if (failed) {
			activity.showToast("Document sharing failed");
		}

		activity.finish();
		activity.controlTask = null;
	}

	protected void updateProgress (String... message) {
		try {
			// The first progress message creates the dialog; later ones only replace its text.
			if (progressDialog == null) {
				ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(activity, R.style.AlertDialogStyle);

				progressDialog = ProgressDialog.show(contextThemeWrapper, "Please wait ...", message[0], true);
				progressDialog.setCancelable(false);
				progressDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			} else {
				progressDialog.setMessage(message[0]);
			}
		} catch (Exception ex) {
			failed = true;
		}
	}

	@Override
	protected Object doInBackground (Object... message) {
		return (sendData((String[])message));
	}

	@Override
	protected void onPostExecute (Object result) {
		onTransferDone((String)result);
	}

	@Override
	protected void onProgressUpdate (Object... message) {
		updateProgress((String[])message);
	}
}
