/*
 * Dialog button handler that logs out the shared session, sets RESULT_OK and finishes
 * ActivityRegistration. The splash screen then receives this in onActivityResult under request
 * code 12.
 */
package org.zalrotec.spongyjones.driver;

import android.content.DialogInterface;

import org.zalrotec.spongyjones.driver.account2.AccountManager;

class RegistrationExitListener implements DialogInterface.OnClickListener {
	final ActivityRegistration activity;
	
	RegistrationExitListener( ActivityRegistration activity ) {
		this.activity = activity;
	}

	@Override
	public void onClick( DialogInterface dialog, int which ) {
		AccountManager.getInstance( activity.getApplicationContext( ) ).logout();
		activity.setResult( ActivityRegistration.RESULT_OK );
		activity.finish();
	}	
}
