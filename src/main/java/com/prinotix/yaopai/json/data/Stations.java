/*
 * One station entry in a Lines list, holding only its name.
 */
package com.prinotix.yaopai.json.data;

public class Stations {

	private String name;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
