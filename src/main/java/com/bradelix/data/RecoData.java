/*
 * Bean filled field by field before it is handed to the host. Only the resource list has a getter;
 * every other field is written here through its own setter and never read back. The ints default
 * to 0 and the strings to null until set.
 */
package com.bradelix.data;

import java.util.List;

/**
 * What the host is told about a recognised target.
 */
public class RecoData {
	private String target_id;
	private String imageName;
	private String imageUrl;
	private List<Resource> resourceList;
	private int userEffectType;
	private int type;
	private String extinfo;

	public void setTarget_id(String target_id) {
		this.target_id = target_id;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public List<Resource> getResourceList() {
		return resourceList;
	}

	public void setResourceList(List<Resource> resourceList) {
		this.resourceList = resourceList;
	}

	public void setUserEffectType(int userEffectType) {
		this.userEffectType = userEffectType;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setExtinfo(String extinfo) {
		this.extinfo = extinfo;
	}
}
