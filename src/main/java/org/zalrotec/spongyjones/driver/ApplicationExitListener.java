/*
 * Dialog button handler that logs out the shared session, sets RESULT_OK and finishes
 * ActivityApplication. The splash screen then receives this in onActivityResult under request code
 * 4097.
 */
package org.zalrotec.spongyjones.driver;

import android.content.DialogInterface;

import org.zalrotec.spongyjones.driver.account2.AccountManager;

class ApplicationExitListener implements DialogInterface.OnClickListener {
	final ActivityApplication activity;
	
	ApplicationExitListener( ActivityApplication activity ) {
		this.activity = activity;
	}

	@Override
	public void onClick( DialogInterface dialog, int which ) {
		AccountManager.getInstance( activity.getApplicationContext( ) ).logout();
		activity.setResult( ActivityApplication.RESULT_OK );
		activity.finish();
	}	
}
