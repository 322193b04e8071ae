package com.umeng.update;

/** Stand-in for the Umeng update SDK's answer: the latest version name and its log. */
public class UpdateResponse {

	public String version;
	public String updateLog;
}
