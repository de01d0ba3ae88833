/*
 * Dialog button handler tied to an ActivityRegistration; its click does nothing beyond the
 * dialog's own handling.
 */
package org.zalrotec.spongyjones.driver;

import android.content.DialogInterface;

class RegistrationDismissListener implements DialogInterface.OnClickListener {
	final ActivityRegistration activity;
	
	RegistrationDismissListener( ActivityRegistration activity ) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}	
};
