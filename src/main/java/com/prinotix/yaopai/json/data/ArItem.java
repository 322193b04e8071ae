/*
 * Holds one AR entry as three fields with getters and setters only: an int id and two strings,
 * artype and source.
 */
package com.prinotix.yaopai.json.data;

public class ArItem {

	private int id;
	private String artype;
	private String source;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getArtype() {
		return artype;
	}
	public void setArtype(String artype) {
		this.artype = artype;
	}
	public String getSource() {
		return source;
	}
	public void setSource(String source) {
		this.source = source;
	}
}
