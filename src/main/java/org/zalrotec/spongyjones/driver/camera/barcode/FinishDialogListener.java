/*
 * Closes the registration task's activity when the dialog button it is attached to, Cancel in the
 * error alert, is pressed.
 */
package org.zalrotec.spongyjones.driver.camera.barcode;

import android.content.DialogInterface;

class FinishDialogListener implements android.content.DialogInterface.OnClickListener {
	final RegisterTransactionTask task;

	FinishDialogListener (RegisterTransactionTask task) {
		this.task = task;
	}

	@Override
	public void onClick (DialogInterface dialog, int which) {
		task.activity.finish();
	}
}
