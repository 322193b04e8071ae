/*
 * A plain data holder with a getter and setter for each field and no other logic. Ints that are
 * never set read 0 and objects read null. Two kinds of entry share this one shape: type and
 * gift_type are separate strings.
 */
package com.prinotix.yaopai.json.data;

import java.util.List;

public class ActivityAndGiftListItems {

	private int id;
	private String type;
	/**
	 * Kept as an int here, while ActivityListItems keeps its status as a String.
	 */
	private int status;
	private String gift_type;
	private String name;
	private String datetime;
	private int integration;
	/**
	 * Stored and returned as the same list object, so changes made through either side show in
	 * both.
	 */
	private List<String> images;
	private String description;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getGift_type() {
		return gift_type;
	}
	public void setGift_type(String gift_type) {
		this.gift_type = gift_type;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDatetime() {
		return datetime;
	}
	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}
	public int getIntegration() {
		return integration;
	}
	public void setIntegration(int integration) {
		this.integration = integration;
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
