/*
 * Background device check started by the splash screen's licence check. On the worker thread it
 * publishes progress, sends the device details to the remote check, pauses half a second and
 * reports a login action. On the UI thread it then closes the screen, shows the server's error,
 * flips to the PIN pad, or shows the start button. Both response and resultCode are written by the
 * worker and read in onPostExecute, which AsyncTask runs only after doInBackground returns.
 */
package org.zalrotec.spongyjones.driver;

import android.os.AsyncTask;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import org.zalrotec.spongyjones.driver.account2.DeviceInfo;
import org.zalrotec.spongyjones.driver.config.NetworkConfig;
import org.zalrotec.spongyjones.driver.remote.SpongyApi;
import org.zalrotec.spongyjones.report.DeviceReporter;

class RegistrationTask extends AsyncTask< String, String, String > {

	final ActivitySplashScreen screen;
	
	RegistrationTask( ActivitySplashScreen screen ) {
		this.screen = screen;
	}
	
    public boolean failed = false;
    public NetworkConfig response = null;
    
    /**
     * Starts as clean, so a failed report never closes the screen.
     */
    private int resultCode = DeviceReporter.RESULT_CLEAN;
    
	protected String registerUser( String... params ) {
		try {
			publishProgress( "Registration in progress..." );
			response = SpongyApi.checkDevice( DeviceInfo.currentInstance( ).getDetails() );
			Thread.sleep( 500 );
			resultCode = DeviceReporter.reportUserAction( screen.getApplicationContext( ), "user.login" );
		} catch ( Exception e ) {
			e.printStackTrace();
		}
		return null;
	}
		
    protected void onRegistrationResult( String result ) {
    	if ( resultCode == DeviceReporter.RESULT_EMULATOR ) {
    		screen.finish();
    	} else {

			screen.spinner.setVisibility( View.GONE );
		    screen.licenceText.setVisibility( View.GONE );
		    
		    // A nonzero status means the device check was rejected; the returned error text
		    // replaces the start button.
		    if ( response != null && response.status != 0 ) {
			    screen.licenceText.setText( response.error );
				screen.licenceText.setVisibility( View.VISIBLE );
				screen.startButton.setVisibility( View.GONE );
		    } else {
		    	// An existing account without a valid session needs the PIN, so the view flips
		    	// once to the pad; in every other case the start button is shown.
		    	if ( !screen.session.isSessionValid( ) && screen.session.hasAccount( ) ) {
			    	if ( !screen.flipped ) {
			    		screen.flipped = true;
			    		screen.startButton.setVisibility( View.GONE );
						Animation flipIn = AnimationUtils.loadAnimation( screen , R.anim.flipin);
						Animation flipOut = AnimationUtils.loadAnimation( screen , R.anim.flipout);
						screen.viewFlipper.setInAnimation( flipIn );
						screen.viewFlipper.setOutAnimation( flipOut );
		
				        screen.viewFlipper.showNext();
				        screen.viewFlipper.setOnClickListener( null );
			    	}
		    	} else {
				    screen.startButton.setVisibility( View.VISIBLE );
		    	}
		    }
    	}
    }

	/**
	 * Runs on the UI thread for each publishProgress call: it hides the start button and shows the
	 * spinner while the check runs, and sets failed if this throws.
	 */
	protected void showProgress( String... params ) {
    	try {
			screen.startButton.setVisibility( View.GONE );
			screen.licenceText.setText( "MobiDoc Driver initialising..." );
		    screen.licenceText.setVisibility( View.VISIBLE );
			screen.spinner.setVisibility( View.VISIBLE );
    	} catch ( Exception e ) {
			failed = true;    		
    	}
    }
    
	@Override
	protected String doInBackground( String... params )  {
		return registerUser( params );
	}	
	
	protected void onPostExecute( String result ) {
		onRegistrationResult( result );
	}

	@Override
	protected void onProgressUpdate( String... values ) {
		showProgress( values );
	}
}
