/*
 * Key G: hides any error and appends button G's current text as the next PIN digit.
 */
package org.zalrotec.spongyjones.driver;

import android.view.View;

class PinKeyGListener implements View.OnClickListener {
	final ActivitySplashScreen screen;
	
	PinKeyGListener( ActivitySplashScreen screen ) {
		this.screen = screen;
	}

	@Override
	public void onClick( View v) {
		screen.errorLabel.setVisibility( View.GONE );
		screen.appendPinDigit( screen.digitButtonG.getText().toString() );
	}	
}
