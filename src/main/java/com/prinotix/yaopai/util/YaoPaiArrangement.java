/*
 * Builds signed request query strings. The short form appends a random six-character nonce, the
 * current millisecond time and a SHA-1 signature over them. The long form appends device fields,
 * then packs the key, timestamp, nonce, a natively computed signature and any session token into
 * one Base64 parameter.
 */
package com.prinotix.yaopai.util;

import android.util.Base64;

import com.prinotix.yaopai.YaopaiApi;
import com.yaopai.utils.YaopaiNativeEncryption;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

/**
 * 生成签名
 */
public class YaoPaiArrangement {

	/**
	 * Every part starts with '&', so the caller's builder should already hold at least one
	 * parameter; the same builder is returned.
	 */
	public StringBuilder getSignatureValue(StringBuilder builder) {
		String nonce = randomString(6);
		long timestamp = System.currentTimeMillis();
		builder.append("&nonce=" + nonce);
		builder.append("&timestamp=" + timestamp);
		builder.append("&signature=" + doSignature(nonce, timestamp, ""));
		return builder;
	}
	
	/**
	 * Needs at least six entries in data, used as 0 timestamp, 1 nonce, 2 longitude, 3 latitude, 4
	 * network type and 5 version; the first append has no '&', so the builder should start empty.
	 */
	public StringBuilder getSignatureValue(StringBuilder builder,ArrayList<String> data) {
		builder.append("version=" + data.get(5));
		builder.append("&longitude=" + data.get(2));
		builder.append("&latitude=" + data.get(3));
		builder.append("&nettype=" + data.get(4));
		
		YaopaiNativeEncryption em = new YaopaiNativeEncryption();
		
		String s = em.authEncryption(new StringBuilder(String.valueOf(AppCommonUtil.getCRC(null))).toString(),data.get(0),
				data.get(1), data.get(2), data.get(3), data.get(4), data.get(5)
				); 
		
		StringBuilder builder2 = new StringBuilder();
		
		builder2.append("&appkey=YOUR_APP_KEY");
		builder2.append("&timestamp=" + data.get(0));
		builder2.append("&nonce=" + data.get(1));
		builder2.append("&signature=" + s);
		
		if(YaopaiApi.token != null && !"".equals(YaopaiApi.token)){
			builder2.append("&token=" + YaopaiApi.token);
		}
		
		// NO_WRAP keeps the encoded value on one line so no newline breaks the query string.
		builder.append("&d=" + Base64.encodeToString(builder2.toString().getBytes()
                , Base64.NO_WRAP));
		return builder;
	}

	private String doSignature(String randoms , Long time, String crc) {
		String a[] = { randoms, time.toString(), crc };
		// Sorting makes the digest independent of argument order, e.g. nonce "a1B2c3", time "123"
		// and crc "" hash as "123a1B2c3".
		Arrays.sort(a);
		String renew = a[0] + a[1] + a[2];
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			digest.update(renew.getBytes());
			return hex(digest.digest());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private String hex(byte[] bytes) {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			// OR-ing 0x100 forces a three-digit hex string so substring keeps two digits with a
			// leading zero, e.g. byte 0x0a gives "10a" then "0a".
			buf.append(Integer.toHexString((bytes[i] & 0xff) | 0x100)
					.substring(1, 3));
		}
		return buf.toString();
	}

	private static Random randGen = new SecureRandom();
	private static char[] numbersAndLetters = ("0123456789abcdefghijklmnopqrstuvwxyz"
			+ "0123456789" + "ABCDEFGHIJKLMNOPQRSTUVWXYZ").toCharArray();

	public static String randomString(int length) {
		// Non-positive lengths return the fixed "-1" rather than an empty string.
		if (length < 1) {
			return "-1";
		}
		char[] randBuffer = new char[length];
		for (int i = 0; i < randBuffer.length; i++) {
			randBuffer[i] = numbersAndLetters[randGen.nextInt(71)];
		}
		return new String(randBuffer);
	}

}
