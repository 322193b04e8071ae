/*
 * Callback pair; downloadPackage calls one of them, with a null argument, after a request is
 * executed.
 */
package com.bradelix.utils;

public abstract class ResultCallback {
	public abstract void onSuccess(String response);
	public abstract void onFail(String response);
}
