/*
 * Holds only an enum naming the two reasons for a package download.
 */
package com.bradelix.out;

public class HSRecoStaticValue {

	/**
	 * Why a target package is downloaded: after a cloud hit, or to prefetch the cloud's targets.
	 */
	public enum downLoadPackageType {
		recoDownLoad, preFectchDownLoad
	}
}
