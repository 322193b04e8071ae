/*
 * A plain holder for a prize type string, a value string and a prize_list_id, with a getter and
 * setter each and no logic.
 */
package com.prinotix.yaopai.json.data;

public class Info {

	private String prize_type;
	private String value;
	private int prize_list_id;
	
	public int getPrize_list_id() {
		return prize_list_id;
	}
	public void setPrize_list_id(int prize_list_id) {
		this.prize_list_id = prize_list_id;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public String getPrize_type() {
		return prize_type;
	}
	public void setPrize_type(String prize_type) {
		this.prize_type = prize_type;
	}
	
	
}
