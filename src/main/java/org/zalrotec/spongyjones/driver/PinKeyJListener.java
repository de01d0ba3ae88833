/*
 * Key J: clears any error and adds button J's current digit to the PIN being typed.
 */
package org.zalrotec.spongyjones.driver;

import android.view.View;

class PinKeyJListener implements View.OnClickListener {
	final ActivitySplashScreen screen;
	
	PinKeyJListener( ActivitySplashScreen screen ) {
		this.screen = screen;
	}

	@Override
	public void onClick( View v) {
		screen.errorLabel.setVisibility( View.GONE );
		screen.appendPinDigit( screen.digitButtonJ.getText().toString() );
	}	
}
