/*
 * Plain bean describing one target: its name, two int codes for how it is shown, its material and
 * its list of resources. Getters and setters only store and return the fields.
 */
package com.bradelix.data;

import java.util.List;

/**
 * One recognised target: its material (image), its resources and how it is shown. effect_owner 0
 * means the SDK builds the widget, 1 the host app.
 */
public class Instance {
	private String name;
	private int effect_type;
	/**
	 * Values other than 0 and 1 are stored as given; nothing here rejects them.
	 */
	private int effect_owner;
	private Material material;
	/**
	 * The setter keeps the caller's list, so later changes to that list show here.
	 */
	private List<Resource> resources;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getEffect_type() {
		return effect_type;
	}

	public void setEffect_type(int effect_type) {
		this.effect_type = effect_type;
	}

	public int getEffect_owner() {
		return effect_owner;
	}

	public void setEffect_owner(int effect_owner) {
		this.effect_owner = effect_owner;
	}

	public Material getMaterial() {
		return material;
	}

	public void setMaterial(Material material) {
		this.material = material;
	}

	public List<Resource> getResources() {
		return resources;
	}

	public void setResources(List<Resource> resources) {
		this.resources = resources;
	}
}
