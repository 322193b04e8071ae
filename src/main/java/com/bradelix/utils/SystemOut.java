/*
 * Thin wrappers over System.out that add a space and a value, or a "check: " prefix, to the
 * message.
 */
package com.bradelix.utils;

/**
 * The SDK's console log.
 */
public class SystemOut {

	public static void println(String msg) {
		System.out.println(msg);
	}

	public static void println(String msg, long value) {
		System.out.println(msg + " " + value);
	}

	public static void printForCheck(String msg) {
		System.out.println("check: " + msg);
	}
}
