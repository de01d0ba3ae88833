package org.zalrotec.spongyjones.driver.utils.camera;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * OK or cancel on an alert closes the screen.
 */
public class DialogCloseListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {

	private final Activity activity;

	public DialogCloseListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		activity.finish();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
