/*
 * Key H: clears the error label, then appends the digit button H displays at click time.
 */
package org.zalrotec.spongyjones.driver;

import android.view.View;

class PinKeyHListener implements View.OnClickListener {
	final ActivitySplashScreen screen;
	
	PinKeyHListener( ActivitySplashScreen screen ) {
		this.screen = screen;
	}

	@Override
	public void onClick( View v) {
		screen.errorLabel.setVisibility( View.GONE );
		screen.appendPinDigit( screen.digitButtonH.getText().toString() );
	}	
}
