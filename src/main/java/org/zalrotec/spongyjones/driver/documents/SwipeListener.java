/*
 * Receives the four swipe directions that SwipeGestureListener detects.
 */
package org.zalrotec.spongyjones.driver.documents;

public interface SwipeListener {
	public void swipeLeft();
	public void swipeDown();
	public void swipeUp();
	public void swipeRight();
}
