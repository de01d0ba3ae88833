/*
 * Key C: hides the error and appends the digit button C shows now, not a fixed value.
 */
package org.zalrotec.spongyjones.driver;

import android.view.View;

class PinKeyCListener implements View.OnClickListener {
	final ActivitySplashScreen screen;
	
	PinKeyCListener( ActivitySplashScreen screen ) {
		this.screen = screen;
	}

	@Override
	public void onClick( View v) {
		screen.errorLabel.setVisibility( View.GONE );
		screen.appendPinDigit( screen.digitButtonC.getText().toString() );
	}	
}
