/*
 * Handles the enter key, which appendPinDigit also fires once four digits are typed. A correct PIN
 * either passes a pending tran_uuid extra to a TransactionRegistrationTask or opens
 * ActivityApplication under request code 4097. A wrong PIN shows an error, clears the typed digits
 * and reshuffles the keypad, so the next attempt uses new button positions.
 */
package org.zalrotec.spongyjones.driver;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import org.zalrotec.spongyjones.driver.documents.DocumentListFragment;

class PinSubmitListener implements View.OnClickListener {
	final ActivitySplashScreen screen;
	
	PinSubmitListener( ActivitySplashScreen screen ) {
		this.screen = screen;
	}

	@Override
	public void onClick( View v) {
		if ( screen.session.unlockAccount( screen.enteredPin ) ) {
			screen.errorLabel.setVisibility( View.GONE );

        	String transId = null;
        	// Reads the extras of the intent most recently stored by onNewIntent.
        	Bundle extras = screen.getIntent().getExtras();
        	if ( extras != null && extras.containsKey( "tran_uuid" ) ) {
        		transId = extras.getString( "tran_uuid" );
        		// Removing the extra stops the same transaction from being registered again after
        		// a later unlock.
        		screen.getIntent().removeExtra( "tran_uuid" );
        	}
        	
        	if ( transId != null ) {
    			// Uses the uuid of the account that has just been unlocked.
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
		} else {
			screen.errorLabel.setText( "Invalid pin code" );
			screen.errorLabel.setVisibility( View.VISIBLE );
			screen.appendPinDigit( "" );
			screen.shuffleKeypad( true );
		}
	}	
}
