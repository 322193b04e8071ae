/*
 * A lazily created singleton whose init asks the HSARToolkit instance to create its paths; call
 * init before any work that writes to them.
 */
package com.bradelix.utils;

import HSAR.HSARToolkit;

/**
 * Prepares the SDK's storage before the AR screen starts: the index image and json folders that
 * downloads and recognition results are written to.
 */
public class SdkInitializer {
	private static SdkInitializer instance;

	/**
	 * Synchronized so that two first callers cannot create two instances.
	 */
	public static synchronized SdkInitializer instance() {
		if (instance == null) {
			instance = new SdkInitializer();
		}
		return instance;
	}

	public void init() {
		HSARToolkit.instance().makePaths();
	}
}
