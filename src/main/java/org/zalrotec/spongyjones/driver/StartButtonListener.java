/*
 * Start button handler, also clicked programmatically when a launch link carries an account uuid.
 * Without an account it opens ActivityRegistration under request code 12 and passes the uuid
 * along. With a valid session it registers a pending tran_uuid transaction or opens
 * ActivityApplication under 4097. An account whose session is not valid gets no action here; the
 * PIN pad covers that case.
 */
package org.zalrotec.spongyjones.driver;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import org.zalrotec.spongyjones.driver.documents.DocumentListFragment;

class StartButtonListener implements View.OnClickListener {
	final ActivitySplashScreen screen;
	
	StartButtonListener( ActivitySplashScreen screen ) {
		this.screen = screen;
	}

	@Override
	public void onClick(View v) {
		if ( !screen.session.hasAccount( ) ) {
	        Intent transferIntent = new Intent( screen, ActivityRegistration.class );        
	        if ( screen.accountUuid != null ) { 
	        	transferIntent.putExtra( "account_uuid", screen.accountUuid );
	        }
	        screen.startActivityForResult( transferIntent, 12 );
		} else {
			// Same routing as a successful PIN entry in PinSubmitListener.
			if ( screen.session.isSessionValid( ) ) {
	        	String transId = null;
	        	Bundle extras = screen.getIntent().getExtras();
	        	if ( extras != null && extras.containsKey( "tran_uuid" ) ) {
	        		transId = extras.getString( "tran_uuid" );
	        		// Removing the extra keeps a later tap from registering the same transaction
	        		// again.
	        		screen.getIntent().removeExtra( "tran_uuid" );
	        	}
	        	
	        	if ( transId != null ) {
        			TransactionRegistrationTask task = new TransactionRegistrationTask( screen, screen.session.getAccountUuid(), transId );	
        			task.execute( );
	        	} else {
	        	
		            /**
		             *
		             * Creates the intent shown after the user tries to log in.
		             */
		            DocumentListFragment.lastLoadTime = -1;            
		            Intent transferIntent = new Intent( screen, ActivityApplication.class );        

		            screen.startActivityForResult( transferIntent, 4097 );
	        	}
			}
		}
	}	
}
