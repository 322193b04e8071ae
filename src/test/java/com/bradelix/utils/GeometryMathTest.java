/*
 * Checks that GeometryMath turns a screen tap back into a world point. It unprojects the tap
 * through the inverted projection and the view, then intersects the resulting ray with a plane
 * given by a point and a normal.
 */
package com.bradelix.utils;

import static org.junit.Assert.*;

import com.bradelix.math.Float2;
import com.bradelix.math.Float3;
import com.bradelix.math.Matrix4;
import com.bradelix.renderer.HSARRenderer;

import org.junit.Test;

public class GeometryMathTest {

	/** A tap on a plane point's projection picks that point back, as touches on widgets do. */
	@Test
	public void pickRayHitsThePlaneWhereItsPointIsSeen() {
		HSARRenderer.configWidth = 1920;
		HSARRenderer.configHeight = 1080;
		// OpenGL perspective (90 degrees, aspect 1080:1920, near 1, far 100) and a plane 5 in front,
		// both column-major.
		float a = 1080f / 1920f;
		Matrix4 projection = new Matrix4(new float[] { 1 / a, 0, 0, 0, 0, 1, 0, 0, 0, 0, -101f / 99f, -1, 0, 0, -200f / 99f, 0 });
		Matrix4 view = new Matrix4(new float[] { 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, -5, 1 });
		// (1, 0.5, 0) is seen at NDC (1 / (5a), 0.1), on screen at x 540 + 540 ndc, y 960 - 960 ndc.
		Float2 tap = new Float2(540 + 540 / (5 * a), 960 - 96);

		// The plane passes through the origin with normal +z, and the screen is 1080 wide and 1920
		// high. With a = 0.5625, the tap is x = 540 + 540/2.8125 = 732 and y = 960 - 96 = 864.
		Float3 hit = GeometryMath.pickPlaneIntersection(GeometryMath.invert(projection), view, 1080, 1920, tap,
				new Float3(0, 0, 0), new Float3(0, 0, 1));

		assertArrayEquals(new float[] { 1, 0.5f, 0 }, hit.getValues(), 1e-3f);
	}
}
