/*
 * Holds a notification's time, title and message, all as strings with plain getters and setters;
 * the time is kept unparsed.
 */
package com.prinotix.yaopai.json.data;

public class NotifyMessage {

	private String time;
	private String title;
	private String message;

	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
}
