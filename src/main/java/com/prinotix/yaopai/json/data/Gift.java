/*
 * Data holder for a gift with getters and setters only; fields that are never set read 0 or null.
 */
package com.prinotix.yaopai.json.data;

import java.util.List;

public class Gift {

	private int id;
	private String name;
	private String type;
	private int integration;
	/**
	 * Kept as a String, while integration is an int.
	 */
	private String left;
	/**
	 * The setter keeps the caller's list object rather than a copy.
	 */
	private List<String> images;
	private String description;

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
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public int getIntegration() {
		return integration;
	}
	public void setIntegration(int integration) {
		this.integration = integration;
	}
	public String getLeft() {
		return left;
	}
	public void setLeft(String left) {
		this.left = left;
	}
	public List<String> getImages() {
		return images;
	}
	public void setImages(List<String> images) {
		this.images = images;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
}
