/*
 * Quit button handler that finishes the splash screen without logging out, unlike the back key.
 */
package org.zalrotec.spongyjones.driver;

import android.view.View;

class SplashQuitListener implements View.OnClickListener {
	final ActivitySplashScreen screen;
	
	SplashQuitListener( ActivitySplashScreen screen ) {
		this.screen = screen;
	}
	
	@Override
	public void onClick( View v) {
		screen.finish();
	}	
}
