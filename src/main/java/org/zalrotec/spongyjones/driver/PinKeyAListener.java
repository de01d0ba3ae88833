/*
 * Key A: hides the error label and appends the digit currently shown on button A, read at the
 * moment of the click.
 */
package org.zalrotec.spongyjones.driver;

import android.view.View;

class PinKeyAListener implements View.OnClickListener {
	final ActivitySplashScreen screen;
	
	PinKeyAListener( ActivitySplashScreen screen ) {
		this.screen = screen;
	}

	@Override
	public void onClick( View v) {
		screen.errorLabel.setVisibility( View.GONE );
		screen.appendPinDigit( screen.digitButtonA.getText().toString() );
	}	
}
