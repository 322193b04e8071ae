/*
 * Data holder for one activity. ActivityDetailFragment reads name as its title, extended as the
 * brand panel's JSON text, id as the metro panel's key and images as the grid's data.
 */
package com.prinotix.yaopai.json.data;

import java.util.List;

public class ActivityListItems {

	private int id;
	private String name;
	private String type;
	private String status;
	private String cover;
	private String description;
	/**
	 * May be null; ActivityDetailFragment then leaves the grid without data.
	 */
	private List<String> images;
	/**
	 * A raw string; BrandFragment receives it unparsed through setBrandJsonStr.
	 */
	private String extended;
	private List<Prize> prize;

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
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getCover() {
		return cover;
	}
	public void setCover(String cover) {
		this.cover = cover;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public List<String> getImages() {
		return images;
	}
	public void setImages(List<String> images) {
		this.images = images;
	}
	public String getExtended() {
		return extended;
	}
	public void setExtended(String extended) {
		this.extended = extended;
	}
	public List<Prize> getPrize() {
		return prize;
	}
	public void setPrize(List<Prize> prize) {
		this.prize = prize;
	}
}
