/*
 * Turns fling gestures into calls on a SwipeListener. A mostly vertical fling, under 200 px
 * sideways, chooses up or down; a mostly horizontal one chooses left or right.
 */
package org.zalrotec.spongyjones.driver.documents;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
	private SwipeListener listener = null;
	
	public SwipeGestureListener(SwipeListener listener) { this.listener = listener; }

	/**
	 * Returning true from onDown lets the GestureDetector go on to report the fling.
	 */
	@Override public boolean onDown(MotionEvent e) { return true; }

	@Override public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		try {
			if (Math.abs(e1.getX() - e2.getX()) < 200) {  // Vertical.
				// A swipe needs over 120 px of travel and over 200 px/s; a fling from y 500 to y
				// 300 gives 200 and calls swipeDown.
				if (e1.getY() - e2.getY() > 120 && Math.abs(velocityY) > 200) { listener.swipeDown(); }
				else if (e1.getY() - e2.getY() < -120 && Math.abs(velocityY) > 200) { listener.swipeUp(); }
		    } else if (Math.abs(e1.getY() - e2.getY()) < 200) {  //Horizontal.
		        if (e1.getX() - e2.getX() > 120 && Math.abs(velocityX) > 200) { listener.swipeRight(); }
		        else if (e1.getX() - e2.getX() < -120 && Math.abs(velocityX) > 200) { listener.swipeLeft(); }
		    }
		} catch (Exception e) { Log.e("SwipeGestureDetector", "Error on gestures"); }
		return false;
	}
}
