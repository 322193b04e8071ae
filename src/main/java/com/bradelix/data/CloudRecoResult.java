/*
 * Plain bean of one reply: the list of matched instances and a free text field. The setter keeps
 * the very list it is given, and both fields stay null until set.
 */
package com.bradelix.data;

import java.util.List;

/**
 * A cloud recognition or prefetch reply: the matched instances and the caller's extra info.
 */
public class CloudRecoResult {
	private List<Instance> instances;
	private String extinfo;

	public List<Instance> getInstances() {
		return instances;
	}

	public void setInstances(List<Instance> instances) {
		this.instances = instances;
	}

	public String getExtinfo() {
		return extinfo;
	}

	public void setExtinfo(String extinfo) {
		this.extinfo = extinfo;
	}
}
