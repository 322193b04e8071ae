package com.umeng.socialize.controller;

import com.umeng.socialize.bean.SocializeConfig;

/** Stand-in for the Umeng social SDK's service. */
public class UMSocialService {

	private final SocializeConfig config = new SocializeConfig();

	public SocializeConfig getConfig() {
		return config;
	}
}
