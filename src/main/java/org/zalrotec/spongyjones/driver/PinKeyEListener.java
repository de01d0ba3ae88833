/*
 * Key E: hides the error label and adds button E's present digit to the typed PIN.
 */
package org.zalrotec.spongyjones.driver;

import android.view.View;

class PinKeyEListener implements View.OnClickListener {
	final ActivitySplashScreen screen;
	
	PinKeyEListener( ActivitySplashScreen screen ) {
		this.screen = screen;
	}

	@Override
	public void onClick( View v) {
		screen.errorLabel.setVisibility( View.GONE );
		screen.appendPinDigit( screen.digitButtonE.getText().toString() );
	}	
}
