package com.yaopai.utils;

import java.security.MessageDigest;

/**
 * Stand-in for the app's native request-signing library (libYaopaiNativeEncryption). The signature
 * is the SHA-1 hex of the inputs joined with '&', so it follows from every input.
 */
public class YaopaiNativeEncryption {

	public String authEncryption(String crc, String timestamp, String nonce, String longitude,
			String latitude, String nettype, String version) {
		String text = crc + "&" + timestamp + "&" + nonce + "&" + longitude + "&" + latitude
				+ "&" + nettype + "&" + version;
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8")))
				hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
