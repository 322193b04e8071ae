/*
 * Holds app-wide constants and a static map from server base address to configuration XML path;
 * the map stays empty until initXmlForHost fills it.
 */
package com.prinotix.yaopai;

import java.util.HashMap;

public class YaopaiStaticValue {
	
	public static HashMap<String, String> xmlForHost = new HashMap<String, String>();

	public static final int DETECTOIN_SIMULATE = 100;//检测模型
	
	public final static String MY_SHARE_DATA = "mysharedata";
	
	public static void initXmlForHost(){
		
		// Calling it again simply overwrites the same three keys.
		xmlForHost.put("http://app-server.example/",
				"/yaopai/yaopaiv2_release.xml");
		xmlForHost.put("http://test-server.example/",
				"/yaopai/yaopi_debug.xml");
		xmlForHost
				.put("http://dev-server.example/",
						"/yaopai/yaopi_debug2.xml");
		
	}

}
