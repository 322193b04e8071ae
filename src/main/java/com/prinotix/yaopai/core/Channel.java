/*
 * Describes one channel page by its icon resource, name and handling fragment, and holds the
 * trade-type codes for rent and buy requests.
 */
package com.prinotix.yaopai.core;

import java.io.Serializable;

public interface Channel extends Serializable{
		
	/**
	 * 申请租用
	 */
	public static final String TRADE_TYPE_RENT = "0";
	
	/**
	 * 申请购买
	 */
	public static final String TRADE_TYPE_BUY = "1";
	
	/**
	 * 得到图标资源id
	 */
	int getPageIconResId();
	
	/**
	 * 得到名称
	 */
	String getName();
	
	/**
	 * 得到此channel对应的处理fragment
	 */
	BaseFragment getFragment();
	
}
