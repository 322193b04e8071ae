/*
 * Declares a no-argument, no-result hook that callers trigger through call().
 */
package com.bradelix.arwidget;

public interface Callback {
	public void call();
}
