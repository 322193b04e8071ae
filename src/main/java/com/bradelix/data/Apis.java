/*
 * Plain bean of three address strings from the auth reply. Each getter and setter reads or writes
 * one field with no checks, so any address never set stays null.
 */
package com.bradelix.data;

/**
 * The cloud addresses granted by auth: recognition, target packages and the prefetch list.
 */
public class Apis {
	private String recognizeUrl;
	private String keys;
	private String get_prefetches;

	public String getRecognizeUrl() {
		return recognizeUrl;
	}

	public void setRecognizeUrl(String recognizeUrl) {
		this.recognizeUrl = recognizeUrl;
	}

	public String getKeys() {
		return keys;
	}

	public void setKeys(String keys) {
		this.keys = keys;
	}

	public String getGet_prefetches() {
		return get_prefetches;
	}

	public void setGet_prefetches(String get_prefetches) {
		this.get_prefetches = get_prefetches;
	}
}
