/*
 * A plain data holder for one prize: id, value, description, count, image string, type, left,
 * probability and activity. Each field has a getter and a setter with no checks. Some fields are
 * declared between the methods, but Java fields behave the same wherever they appear in the class.
 */
package com.prinotix.yaopai.json.data;

public class Prize {

	private int id;
	private String value;
	private String description;
	private int prize_count;

	
	/**
	 * One string; nothing here splits it into several images.
	 */
	private String images;
	
	
	public String getImages() {
		return images;
	}
	public void setImages(String images) {
		this.images = images;
	}
	public int getProbability() {
		return probability;
	}
	public void setProbability(int probability) {
		this.probability = probability;
	}
	private String prize_type; //奖品的类型
	private int left;
	/**
	 * A plain int; no range or total across prizes is enforced here.
	 */
	private int probability;
	
	
	public int getLeft() {
		return left;
	}
	public void setLeft(int left) {
		this.left = left;
	}
	public int getPrize_count() {
		return prize_count;
	}
	public void setPrize_count(int prize_count) {
		this.prize_count = prize_count;
	}
	public int getActivity() {
		return activity;
	}
	public void setActivity(int activity) {
		this.activity = activity;
	}

	/**
	 * Declared after its accessors, which is legal and changes nothing.
	 */
	private int activity;
	
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getPrize_type() {
		return prize_type;
	}
	public void setPrize_type(String prize_type) {
		this.prize_type = prize_type;
	}
	
	
}
