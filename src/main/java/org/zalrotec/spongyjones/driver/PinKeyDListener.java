/*
 * Key D: clears any error, then appends button D's label as set by the latest keypad shuffle.
 */
package org.zalrotec.spongyjones.driver;

import android.view.View;

class PinKeyDListener implements View.OnClickListener {
	final ActivitySplashScreen screen;
	
	PinKeyDListener( ActivitySplashScreen screen ) {
		this.screen = screen;
	}

	@Override
	public void onClick( View v) {
		screen.errorLabel.setVisibility( View.GONE );
		screen.appendPinDigit( screen.digitButtonD.getText().toString() );
	}	
}
