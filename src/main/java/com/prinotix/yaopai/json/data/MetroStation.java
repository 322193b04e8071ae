/*
 * Holds one metro station: a row id, a separate stationid, the station name, and a latitude and
 * longitude as doubles.
 */
package com.prinotix.yaopai.json.data;

public class MetroStation {

	private int id;
	private int stationid;
	private String station_name;
	/**
	 * Doubles default to 0.0, so a position that is never set reads as 0, 0.
	 */
	private double latitude;
	private double longitude;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getStationid() {
		return stationid;
	}
	public void setStationid(int stationid) {
		this.stationid = stationid;
	}
	public String getStation_name() {
		return station_name;
	}
	public void setStation_name(String station_name) {
		this.station_name = station_name;
	}
	public double getLatitude() {
		return latitude;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	public double getLongitude() {
		return longitude;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}
