/*
 * Registers a scanned code for a user with the remote API in the background, then shows the
 * outcome. A progress dialog is shown while the request runs. Afterwards the Bluetooth adapter is
 * turned off if it is on, and a returned transaction opens TransactionDetailsActivity with the
 * transaction passed as JSON. Without a transaction an alert names the cause: OK clicks the
 * activity's focus button and Cancel closes the activity.
 */
package org.zalrotec.spongyjones.driver.camera.barcode;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.ContextThemeWrapper;
import android.view.WindowManager.LayoutParams;

import java.io.IOException;

import org.zalrotec.spongyjones.driver.R;
import org.zalrotec.spongyjones.driver.remote.SpongyApi;
import org.zalrotec.spongyjones.driver.transactions.TransactionDetailsActivity;
import org.zalrotec.spongyjones.driver.transactions.model.Transaction;

class RegisterTransactionTask extends AsyncTask {
	final CameraBarcodeActivity activity;
	ProgressDialog progressDialog = null;
	Transaction transaction;
	/**
	 * Keeps the exception from the request so the result dialog can tell a connection failure from
	 * a refusal.
	 */
	Throwable error;
	String code;
	String userId;

	public RegisterTransactionTask (CameraBarcodeActivity activity, String userId, String code) {
		this.activity = activity;
		this.code = code;
		this.userId = userId;
	}

	protected String registerTransaction (String... message) {
		try {
			publishProgress(new String[] {"Registering Transaction"});

			// A thrown exception leaves transaction null, which selects the alert path in
			// showResult.
			transaction = SpongyApi.acquireTransaction(userId, code);
		} catch (Throwable ex) {
			ex.printStackTrace();
			error = ex;
		}

		return (null);
	}

	protected void showResult (String result) {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}

		progressDialog = null;

		if (activity.bluetoothAdapter != null && activity.bluetoothAdapter.isEnabled()) {
			activity.bluetoothAdapter.disable();
		}

		if (transaction != null) {
			try {
				// Any failure building or starting the intent is swallowed, leaving the activity
				// as it was and showing no alert.
				Intent intent = new Intent(activity, TransactionDetailsActivity.class);

				intent.putExtra("transaction", transaction.toJson().toString());
				// Started for a result with request code 12; the activity is not finished here,
				// unlike on the Cancel path.
				activity.startActivityForResult(intent, 12);
			} catch (Exception ex) {
			}
		} else {
			// Show alert
			Builder alertDialogBuilder = new AlertDialog.Builder(activity);

			// Only a failed connection means that connectivity is missing, else the server refused or failed the code
			if (error instanceof IOException) {
				alertDialogBuilder.setTitle("Network connectivity required");
				alertDialogBuilder.setMessage("This service requires data connectivity. \r\nPlease connect to the internet through wifi or your network provider and scan the barcode once again.");
			} else {
				alertDialogBuilder.setTitle("Transaction not registered");
				alertDialogBuilder.setMessage("The server could not register this transaction. \r\nPlease scan the barcode once again.");
			}
			alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
			alertDialogBuilder.setPositiveButton("OK", new RetryClickListener(this));
			alertDialogBuilder.setNegativeButton("Cancel", new FinishDialogListener(this));
			alertDialogBuilder.show();
		}
	}

	protected void updateProgress (String... message) {
		try {
			if (progressDialog == null) {
				ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(activity, R.style.AlertDialogStyle);

				// The first call shows this fixed text rather than message[0], and only later
				// calls use the passed message; registerTransaction publishes just once.
				progressDialog = ProgressDialog.show(contextThemeWrapper, "Please wait ...", "Registering User Transaction...", true);
				progressDialog.setCancelable(false);
				progressDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			} else {
				progressDialog.setMessage(message[0]);
			}
		} catch (Exception ex) {
		}
	}

	@Override
	protected Object doInBackground (Object... message) {
		return (registerTransaction((String[])message));
	}

	@Override
	protected void onPostExecute (Object result) {
		showResult((String)result);
	}

	@Override
	protected void onProgressUpdate (Object... message) {
		updateProgress((String[])message);
	}
}
