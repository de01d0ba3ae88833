/*
 * Clear key: hides any error, empties the PIN and lets appendPinDigit repaint every dot empty; the
 * keypad order stays unchanged.
 */
package org.zalrotec.spongyjones.driver;

import android.view.View;

class PinClearListener implements View.OnClickListener {
	final ActivitySplashScreen screen;
	
	PinClearListener( ActivitySplashScreen screen ) {
		this.screen = screen;
	}

	@Override
	public void onClick( View v) {
		screen.errorLabel.setVisibility( View.GONE );
		screen.enteredPin = "";
		screen.appendPinDigit( "" );
	}	
}
