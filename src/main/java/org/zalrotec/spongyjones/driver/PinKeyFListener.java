/*
 * Key F: clears the error display and appends whatever digit the last shuffle put on button F.
 */
package org.zalrotec.spongyjones.driver;

import android.view.View;

class PinKeyFListener implements View.OnClickListener {
	final ActivitySplashScreen screen;
	
	PinKeyFListener( ActivitySplashScreen screen ) {
		this.screen = screen;
	}

	@Override
	public void onClick( View v) {
		screen.errorLabel.setVisibility( View.GONE );
		screen.appendPinDigit( screen.digitButtonF.getText().toString() );
	}	
}
