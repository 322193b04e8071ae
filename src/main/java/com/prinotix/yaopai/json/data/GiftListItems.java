/*
 * A plain data holder for one gift record. It holds ids for the record, user and gift, the gift's
 * name and a time string, the points required and a second points value, and a status string.
 * Every field has a getter and a setter, with no checks or conversions, so any value set is read
 * back as is.
 */
package com.prinotix.yaopai.json.data;

public class GiftListItems {

	private int id;
	private int user_id;
	private int gift_id;      //奖品的id
	private String giftid_name; //奖品的名字
	/**
	 * Kept as a string; nothing here parses or checks its format.
	 */
	private String time;
	private int  integration;  //所需要的积分值
	private int integration_current;
	/**
	 * A free-form string; no set of allowed values is enforced here.
	 */
	private String status;
	
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getUser_id() {
		return user_id;
	}
	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}
	public int getGift_id() {
		return gift_id;
	}
	public void setGift_id(int gift_id) {
		this.gift_id = gift_id;
	}
	public String getGiftid_name() {
		return giftid_name;
	}
	public void setGiftid_name(String giftid_name) {
		this.giftid_name = giftid_name;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public int getIntegration() {
		return integration;
	}
	public void setIntegration(int integration) {
		this.integration = integration;
	}
	public int getIntegration_current() {
		return integration_current;
	}
	public void setIntegration_current(int integration_current) {
		this.integration_current = integration_current;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	
	
	
}
