package com.bradelix.math;

import java.util.Random;

/**
 * Float wrappers over java.lang.Math sine, cosine and square root, plus an arc cosine that never
 * returns NaN and tolerance-based float comparison. RANDOM is a shared generator seeded from the
 * clock when the class loads.
 */
public final class MathUtil {
	public static final Random RANDOM = new Random(System.currentTimeMillis());

	// Values outside (-1, 1), and NaN, are clamped: > -1 fails yields PI.
	public static float safeAcos(float value) {
		if (-1.0f < value) {
			if (value < 1.0f) {
				return (float) Math.acos(value);
			}
			// Reached for value >= 1, such as 1.00001 from rounding, giving angle 0 instead of
			// NaN.
			return 0;
		}
		return (float) Math.PI;
	}

	public static boolean approxEquals(float a, float b) {
		return approxEqualsWithin(a, b, 0.0001F);
	}

	public static boolean approxEqualsWithin(float a,
			float b, float tolerance) {
		// Inclusive bound; with approxEquals' 0.0001 tolerance, 1.0 and 1.00005 match but 1.0 and
		// 1.001 don't.
		return Math.abs(a - b) <= tolerance;
	}

	public static float cosine(float angle) {
		return (float) Math.cos(angle);
	}

	public static float sine(float angle) {
		return (float) Math.sin(angle);
	}

	public static float sqrt(float value) {
		return (float) Math.sqrt(value);
	}
}
