/*
 * Feeds every touch event on the view to the fragment's gesture detector and returns whether the
 * detector handled it.
 */
package org.zalrotec.spongyjones.driver.documents;

import android.view.MotionEvent;
import android.view.View;

class SwipeTouchListener implements View.OnTouchListener {
	final DocumentListFragment f;
	SwipeTouchListener(final DocumentListFragment fragment) { f = fragment; }
	
	@Override public boolean onTouch(View v, MotionEvent event) { return f.gestureDetector.onTouchEvent(event); }
}
