/*
 * Plain bean of two strings from the lookup reply, both null until set; retCode holds the status
 * as text.
 */
package com.bradelix.data;

/**
 * The cloud's answer to a video address lookup.
 */
public class VideoUrl {
	private String retCode;
	private String videoUrl;

	public String getRetCode() {
		return retCode;
	}

	public void setRetCode(String retCode) {
		this.retCode = retCode;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}
}
