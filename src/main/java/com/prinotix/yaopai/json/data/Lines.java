/*
 * One line in a MetroLines list: an icon string and the Stations on that line, each holding a
 * name.
 */
package com.prinotix.yaopai.json.data;

import java.util.List;

public class Lines {

	private String icon;
	private List<Stations> stations;

	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public List<Stations> getStations() {
		return stations;
	}
	public void setStations(List<Stations> stations) {
		this.stations = stations;
	}
}
