/*
 * A name and content pair of strings with plain getters and setters.
 */
package com.prinotix.yaopai.json.data;

public class Extended {

	private String name;
	private String content;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
}
