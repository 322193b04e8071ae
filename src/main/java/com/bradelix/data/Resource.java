/*
 * Plain bean of one resource: an int type code and its data kept as raw JSON text, which a caller
 * must parse to reach the source and content.
 */
package com.bradelix.data;

/**
 * resource_type: 1 image, 2 video, 10 audio. resource_data is JSON text: {"source":..,"content":..}.
 */
public class Resource {
	private int resource_type;
	private String resource_data;

	public int getResource_type() {
		return resource_type;
	}

	public void setResource_type(int resource_type) {
		this.resource_type = resource_type;
	}

	public String getResource_data() {
		return resource_data;
	}

	public void setResource_data(String resource_data) {
		this.resource_data = resource_data;
	}
}
