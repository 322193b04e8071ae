/*
 * Hashes a string's UTF-8 bytes with MD5 and renders the 16-byte digest as 32 lowercase hex
 * characters. Null, blank or whitespace-only input, and any failure, return the input unchanged.
 */
package com.bradelix.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {
	public static String md5(String name) {
		if (null != name && !name.trim().equals("")) {
			MessageDigest digest;
			try {
				digest = MessageDigest.getInstance("MD5");
				char[] hexChar = { '0', '1', '2', '3', '4', '5', '6', '7', '8',
						'9', 'a', 'b', 'c', 'd', 'e', 'f' };
				byte[] bhash = digest.digest(name.getBytes("UTF8"));
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < bhash.length; i++) {
					// The high nibble comes first, then the low one, so byte 0xA7 becomes "a7";
					// the masks keep sign extension from affecting the index.
					sb.append(hexChar[(bhash[i] & 0xf0) >>> 4]);
					sb.append(hexChar[bhash[i] & 0x0f]);
				}
				return sb.toString();
			} catch (NoSuchAlgorithmException e) {
			} catch (Exception e) {
			}
		}
		return name;
	}
}
