/*
 * Plain bean naming a target image: its id, the target's id and a url, each stored and returned
 * unchanged and null until set.
 */
package com.bradelix.data;

/**
 * The target image of an instance; id names its files (<id>.jpg, <id>.jpg.key, <id>.jpg.json).
 */
public class Material {
	private String id;
	private String target_id;
	private String url;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTarget_id() {
		return target_id;
	}

	public void setTarget_id(String target_id) {
		this.target_id = target_id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
