/*
 * Key B: clears the error display and appends button B's current label, which changes with every
 * shuffle.
 */
package org.zalrotec.spongyjones.driver;

import android.view.View;

class PinKeyBListener implements View.OnClickListener {
	final ActivitySplashScreen screen;
	
	PinKeyBListener( ActivitySplashScreen screen ) {
		this.screen = screen;
	}

	@Override
	public void onClick( View v) {
		screen.errorLabel.setVisibility( View.GONE );
		screen.appendPinDigit( screen.digitButtonB.getText().toString() );
	}	
}
