/*
 * Opens the metro station database on the first request, using the app context, and returns that
 * same FinalDb afterwards.
 */
package com.prinotix.yaopai.util;

import com.prinotix.yaopai.YaopaiApp;

import net.tsz.afinal.FinalDb;

public class DBInstance {

	private static FinalDb metroStationDb;

	/** 地铁站数据库 */
	public static FinalDb getMetroStationDataDB() {
		if (metroStationDb == null) {
			metroStationDb = FinalDb.create(YaopaiApp.getInstance(), "metro_station.db");
		}
		return metroStationDb;
	}
}
