/*
 * Dialog button handler tied to an ActivityApplication; its click does nothing beyond the dialog's
 * own handling.
 */
package org.zalrotec.spongyjones.driver;

import android.content.DialogInterface;

class ApplicationDismissListener implements DialogInterface.OnClickListener {
	final ActivityApplication activity;
	
	ApplicationDismissListener( ActivityApplication activity ) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}	
};
