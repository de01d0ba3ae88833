/*
 * Key I: hides the error and appends button I's label, which changes after each failed unlock.
 */
package org.zalrotec.spongyjones.driver;

import android.view.View;

class PinKeyIListener implements View.OnClickListener {
	final ActivitySplashScreen screen;
	
	PinKeyIListener( ActivitySplashScreen screen ) {
		this.screen = screen;
	}

	@Override
	public void onClick( View v) {
		screen.errorLabel.setVisibility( View.GONE );
		screen.appendPinDigit( screen.digitButtonI.getText().toString() );
	}	
}
