/*
 * Host callback told whether a prefetch of targets ended in success or failure.
 */
package com.bradelix.out;

public interface OnPreFectchListener {
	void preFectchSuccess();

	void preFectchFaild();
}
