/*
 * Holds a city's int id, its name and a code string, each with a plain getter and setter.
 */
package com.prinotix.yaopai.json.data;

public class City {

	private int id;
	private String name;
	private String code;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
}
