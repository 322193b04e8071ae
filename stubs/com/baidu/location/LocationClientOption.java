package com.baidu.location;

/** Stand-in for the Baidu location SDK's options; the stand-in client only keeps them. */
public class LocationClientOption {

	public String coorType = "bd09ll";

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}
}
