/*
 * Responds to the OK button of the registration error alert by running the click listener of the
 * activity's focus button through callOnClick.
 */
package org.zalrotec.spongyjones.driver.camera.barcode;

import android.content.DialogInterface;

class RetryClickListener implements android.content.DialogInterface.OnClickListener {
	final RegisterTransactionTask task;

	RetryClickListener (RegisterTransactionTask task) {
		this.task = task;
	}

	@Override
	public void onClick (DialogInterface dialog, int which) {
		task.activity.focusButton.callOnClick();
	}
}
