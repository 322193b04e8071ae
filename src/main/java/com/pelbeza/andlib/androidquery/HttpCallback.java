/*
 * Subclasses override only the hooks they need; every hook has an empty default.
 */
package com.pelbeza.andlib.androidquery;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import org.apache.http.HttpStatus;

/**
 * AQuery callback that sorts the outcome: a 200 answer with a result goes to on200Success, an
 * answer that could not be read to onTransformError, anything else to onNetError. onComplete
 * runs last every time; its object is null when the request failed.
 */
public abstract class HttpCallback<T> extends AjaxCallback<T> {

	@Override
	public void callback(String url, T object, AjaxStatus status) {
		// A 200 with a null object falls through to onNetError, not to on200Success.
		if (status.getCode() == HttpStatus.SC_OK && object != null) {
			on200Success(url, object);
		} else if (status.getCode() == AjaxStatus.TRANSFORM_ERROR) {
			onTransformError(url, status);
		} else {
			onNetError(url, status);
		}
		// Runs after the branch hook, so cleanup here sees the outcome the hook already handled.
		onComplete(url, object, status);
	}

	protected void on200Success(String url, T object) {
	}

	protected void onNetError(String url, AjaxStatus status) {
	}

	protected void onTransformError(String url, AjaxStatus status) {
	}

	protected void onComplete(String url, T object, AjaxStatus status) {
	}
}
