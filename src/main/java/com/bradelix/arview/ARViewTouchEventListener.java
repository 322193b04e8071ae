/*
 * Receives button presses: onTouchDown when a touch begins on it, onTouchUp on release.
 */
package com.bradelix.arview;

public interface ARViewTouchEventListener
{	
	public void onTouchDown();
	public void onTouchUp();
}
