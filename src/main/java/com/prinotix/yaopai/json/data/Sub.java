/*
 * A pair of strings, name and sub, with plain getters and setters.
 */
package com.prinotix.yaopai.json.data;

public class Sub {

	private String name;
	private String sub;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getSub() {
		return sub;
	}
	public void setSub(String sub) {
		this.sub = sub;
	}
}
