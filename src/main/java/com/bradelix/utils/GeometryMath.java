/*
 * Converts a screen tap into a 3D point by casting a ray through the scene and intersecting it
 * with a plane, and supplies the small vector and 4x4 matrix helpers that do this.
 * pickPlaneIntersection delegates to updatePickRay. updatePickRay maps the tap to normalized
 * coordinates, pushes a near and a far point through projMat and the inverse of viewMat, then
 * hands both points to linePlaneIntersection. The answer is kept in the static hitPoint and
 * returned from there. Each of normalize, scale, add, subtract, divide, transform and invert
 * writes its components into the shared static scratch array before building its result.
 */
package com.bradelix.utils;

import android.util.Log;

import com.bradelix.math.Float2;
import com.bradelix.math.Float3;
import com.bradelix.math.Float4;
import com.bradelix.math.Matrix4;
import com.bradelix.renderer.HSARRenderer;

public class GeometryMath {
	
	/**
	 * Shared staging buffer of 16 floats: the vector helpers use the first three or four slots and
	 * invert uses all 16. The vector helpers copy these values into a new Float3 or Float4 before
	 * returning. This relies on no two calls running at once on separate threads.
	 */
	private static float[] scratch = new float[16];
	/**
	 * Ends of the latest pick ray; updatePickRay replaces both with new objects on every call, so
	 * the instances created here are never read.
	 */
	private static Float3  nearPoint = new Float3();
	private static Float3  farPoint = new Float3();
	/**
	 * Result of the latest pick, read back by pickPlaneIntersection; null after a pick whose ray
	 * runs (nearly) parallel to the plane. Each pick assigns a freshly built Float3, so a point
	 * returned earlier keeps its values.
	 */
	private static Float3  hitPoint = new Float3();
	
	/**
	 * Expands the 4x4 determinant as 24 signed four-factor products; invert divides by it. An
	 * identity matrix gives 1, since only the values[0]*[5]*[10]*[15] term is non-zero.
	 */
	public static float determinant(Matrix4 m) {
		return m.getValues()[12] * m.getValues()[9] * m.getValues()[6] * m.getValues()[3] - m.getValues()[8] * m.getValues()[13] * m.getValues()[6] * m.getValues()[3] - m.getValues()[12] * m.getValues()[5] * m.getValues()[10] * m.getValues()[3] + m.getValues()[4] * m.getValues()[13] * m.getValues()[10] * m.getValues()[3] + m.getValues()[8] * m.getValues()[5] * m.getValues()[14] * m.getValues()[3] - m.getValues()[4] * m.getValues()[9] * m.getValues()[14] * m.getValues()[3] - m.getValues()[12] * m.getValues()[9] * m.getValues()[2] * m.getValues()[7] + m.getValues()[8] * m.getValues()[13] * m.getValues()[2] * m.getValues()[7] + m.getValues()[12] * m.getValues()[1] * m.getValues()[10] * m.getValues()[7] - m.getValues()[0] * m.getValues()[13] * m.getValues()[10] * m.getValues()[7] - m.getValues()[8] * m.getValues()[1] * m.getValues()[14] * m.getValues()[7] + m.getValues()[0] * m.getValues()[9] * m.getValues()[14] * m.getValues()[7] + m.getValues()[12] * m.getValues()[5] * m.getValues()[2] * m.getValues()[11] - m.getValues()[4] * m.getValues()[13] * m.getValues()[2] * m.getValues()[11] - m.getValues()[12] * m.getValues()[1] * m.getValues()[6] * m.getValues()[11] + m.getValues()[0] * m.getValues()[13] * m.getValues()[6] * m.getValues()[11] + m.getValues()[4] * m.getValues()[1] * m.getValues()[14] * m.getValues()[11] - m.getValues()[0] * m.getValues()[5] * m.getValues()[14] * m.getValues()[11] - m.getValues()[8] * m.getValues()[5] * m.getValues()[2] * m.getValues()[15] + m.getValues()[4] * m.getValues()[9] * m.getValues()[2] * m.getValues()[15] + m.getValues()[8] * m.getValues()[1] * m.getValues()[6] * m.getValues()[15] - m.getValues()[0] * m.getValues()[9] * m.getValues()[6] * m.getValues()[15] - m.getValues()[4] * m.getValues()[1] * m.getValues()[10] * m.getValues()[15] + m.getValues()[0] * m.getValues()[5] * m.getValues()[10] * m.getValues()[15];
	}
	
	/**
	 * Finds the intersection point between the pick ray and the plane then
	 * returns the point in world coordinates
	 * @param projMat the inverse of the camera's projection matrix
	 * @param viewMat the view matrix of the camera
	 * @param screenWidth the width of the rendered screen
	 * @param screenHeight the height of the rendered screen
	 * @param screenPoint2f the point on the screen which the ray should be 
	 * shot in from
	 * @param planePoint3f A point on the plane to check for intersection on 
	 * with the pick ray
	 * @param planeNormal3f the normal of the plane to check for intersection 
	 * on with the pick ray
	 * @return The intersection of the pick ray and the plane as a 3D world
	 * position 
	 */
	public static Float3 pickPlaneIntersection(Matrix4 projMat, Matrix4 viewMat, float screenWidth,
			float screenHeight, Float2 screenPoint2f, 
			Float3 planePoint3f, Float3 planeNormal3f) {
		
		// updatePickRay returns nothing; its result arrives through the static hitPoint it
		// assigns.
		updatePickRay(projMat, viewMat, screenWidth, screenHeight, screenPoint2f, planePoint3f, planeNormal3f);
		
		// May be null when the ray misses the plane, so callers need a null check.
		return hitPoint;
	}
	
	/**
	 * Example: (3, 4, 0) has norm 5, so each component is multiplied by 0.2, giving (0.6, 0.8, 0)
	 * as a new vector.
	 */
	public static Float3 normalize(Float3 v) {
		float norm = (float) Math.sqrt(
				v.getValues()[0] * v.getValues()[0] + 
				v.getValues()[1] * v.getValues()[1] + 
				v.getValues()[2] * v.getValues()[2] );
		
		// For a zero-length vector the factor stays 0, so the result is (0, 0, 0) rather than NaN
		// from dividing by zero.
		if (norm != 0) norm = 1.0f / norm;
		
		scratch[0] = v.getValues()[0] * norm;
		scratch[1] = v.getValues()[1] * norm;
		scratch[2] = v.getValues()[2] * norm;
		
		return new Float3(scratch[0], scratch[1], scratch[2]);
	}
	
	public static Float3 scale(Float3 v, float f) {
		scratch[0] = v.getValues()[0] * f; 
		scratch[1] = v.getValues()[1] * f; 
		scratch[2] = v.getValues()[2] * f; 
		
		return new Float3(scratch[0], scratch[1], scratch[2]);
	}
	
	public static Float3 add(Float3 a, Float3 b) {
		scratch[0] = a.getValues()[0] + b.getValues()[0];
		scratch[1] = a.getValues()[1] + b.getValues()[1];
		scratch[2] = a.getValues()[2] + b.getValues()[2];
		
		return new Float3(scratch[0], scratch[1], scratch[2]);
	}
	
	/**
	 * Intersects the infinite line through lineStart and lineEnd with the plane; with unit
	 * direction d, t = n·(planePoint − lineStart) / n·d and the hit is lineStart + t·d. t may be
	 * negative or exceed the segment length, since nothing bounds it. Example: start (0,0,5), end
	 * (0,0,0), plane through the origin with normal (0,0,1) give d = (0,0,−1), t = −5 / −1 = 5,
	 * hit (0,0,0).
	 */
	public static Float3 linePlaneIntersection(Float3 lineStart, 
			Float3 lineEnd, Float3 planePoint, Float3 planeNormal) {
		Float3 rayDir = normalize(subtract(lineEnd, lineStart));
		Float3 diff = subtract(planePoint, lineStart);

		float nom = dot(planeNormal, diff);
		float denom = dot(planeNormal, rayDir);
		
		// A denominator this small means the line is (nearly) parallel to the plane, which
		// includes lineStart equal to lineEnd, where the direction is zero; null is returned
		// instead of dividing.
		if (Math.abs(denom) < 0.00001) {
			return null;
		}
		else {
			float scaleA = nom / denom;

			return add(lineStart, scale(rayDir, scaleA));
		}
	}
	
	/**
	 * updatePickRay uses this for the perspective divide by w. An f of zero yields infinite or NaN
	 * components, not an exception.
	 */
	public static Float4 divide(Float4 v, float f) {
		scratch[0] = v.getValues()[0] / f; 
		scratch[1] = v.getValues()[1] / f; 
		scratch[2] = v.getValues()[2] / f; 
		scratch[3] = v.getValues()[3] / f; 
		
		return new Float4(scratch[0], scratch[1], scratch[2], scratch[3]);
	}
	
	/**
	 * Treats values[0..3] as the first row, so component i is the dot product of values[4i..4i+3]
	 * with v; an identity matrix returns v unchanged.
	 */
	public static Float4 transform(Float4 v, Matrix4 transMat4f) {
		scratch[0] = transMat4f.getValues()[0] * v.getValues()[0] + transMat4f.getValues()[1] * v.getValues()[1]
				+ transMat4f.getValues()[2] * v.getValues()[2] + transMat4f.getValues()[3] * v.getValues()[3]; 
		scratch[1] = transMat4f.getValues()[4] * v.getValues()[0] + transMat4f.getValues()[5] * v.getValues()[1]
				+ transMat4f.getValues()[6] * v.getValues()[2] + transMat4f.getValues()[7] * v.getValues()[3]; 
		scratch[2] = transMat4f.getValues()[8] * v.getValues()[0] + transMat4f.getValues()[9] * v.getValues()[1]
				+ transMat4f.getValues()[10] * v.getValues()[2] + transMat4f.getValues()[11] * v.getValues()[3]; 
		scratch[3] = transMat4f.getValues()[12] * v.getValues()[0] + transMat4f.getValues()[13] * v.getValues()[1]
				+ transMat4f.getValues()[14] * v.getValues()[2] + transMat4f.getValues()[15] * v.getValues()[3]; 
		
		return new Float4(scratch[0], scratch[1], scratch[2], scratch[3]);
	}
	
	/**
	 * Builds 16 cofactor terms, each a signed sum of six triple products of m's entries, then
	 * scales them by the reciprocal of the determinant. For an identity m the terms are 1 at
	 * indices 0, 5, 10 and 15 and 0 elsewhere, so the result is the identity again.
	 */
	public static Matrix4 invert(Matrix4 m) {
		Matrix4 invMat = new Matrix4();
		
		// A singular m has determinant 0, so this becomes infinity and the entries turn infinite
		// or NaN, with no exception to signal it.
		float det = 1.0f / determinant(m);
		
		scratch[0] = m.getValues()[6] * m.getValues()[11] * m.getValues()[13] 
				- m.getValues()[7] * m.getValues()[10] * m.getValues()[13] 
				+ m.getValues()[7] * m.getValues()[9] * m.getValues()[14] 
				- m.getValues()[5] * m.getValues()[11] * m.getValues()[14] 
				- m.getValues()[6] * m.getValues()[9] * m.getValues()[15] 
				+ m.getValues()[5] * m.getValues()[10] * m.getValues()[15];
		
		scratch[4] = m.getValues()[3] * m.getValues()[10] * m.getValues()[13] 
				- m.getValues()[2] * m.getValues()[11] * m.getValues()[13] 
				- m.getValues()[3] * m.getValues()[9] * m.getValues()[14] 
				+ m.getValues()[1] * m.getValues()[11] * m.getValues()[14] 
				+ m.getValues()[2] * m.getValues()[9] * m.getValues()[15] 
				- m.getValues()[1] * m.getValues()[10] * m.getValues()[15];
		
		scratch[8] = m.getValues()[2] * m.getValues()[7] * m.getValues()[13] 
				- m.getValues()[3] * m.getValues()[6] * m.getValues()[13] 
				+ m.getValues()[3] * m.getValues()[5] * m.getValues()[14] 
				- m.getValues()[1] * m.getValues()[7] * m.getValues()[14] 
				- m.getValues()[2] * m.getValues()[5] * m.getValues()[15] 
				+ m.getValues()[1] * m.getValues()[6] * m.getValues()[15];
		
		scratch[12] = m.getValues()[3] * m.getValues()[6] * m.getValues()[9] 
				- m.getValues()[2] * m.getValues()[7] * m.getValues()[9]
				- m.getValues()[3] * m.getValues()[5] * m.getValues()[10] 
				+ m.getValues()[1] * m.getValues()[7] * m.getValues()[10] 
				+ m.getValues()[2] * m.getValues()[5] * m.getValues()[11] 
				- m.getValues()[1] * m.getValues()[6] * m.getValues()[11];
		
		scratch[1] = m.getValues()[7] * m.getValues()[10] * m.getValues()[12] 
				- m.getValues()[6] * m.getValues()[11] * m.getValues()[12] 
				- m.getValues()[7] * m.getValues()[8] * m.getValues()[14] 
				+ m.getValues()[4] * m.getValues()[11] * m.getValues()[14] 
				+ m.getValues()[6] * m.getValues()[8] * m.getValues()[15] 
				- m.getValues()[4] * m.getValues()[10] * m.getValues()[15];
		
		scratch[5] = m.getValues()[2] * m.getValues()[11] * m.getValues()[12] 
				- m.getValues()[3] * m.getValues()[10] * m.getValues()[12] 
				+ m.getValues()[3] * m.getValues()[8] * m.getValues()[14] 
				- m.getValues()[0] * m.getValues()[11] * m.getValues()[14] 
				- m.getValues()[2] * m.getValues()[8] * m.getValues()[15] 
				+ m.getValues()[0] * m.getValues()[10] * m.getValues()[15];
		
		scratch[9] = m.getValues()[3] * m.getValues()[6] * m.getValues()[12] 
				- m.getValues()[2] * m.getValues()[7] * m.getValues()[12] 
				- m.getValues()[3] * m.getValues()[4] * m.getValues()[14] 
				+ m.getValues()[0] * m.getValues()[7] * m.getValues()[14] 
				+ m.getValues()[2] * m.getValues()[4] * m.getValues()[15] 
				- m.getValues()[0] * m.getValues()[6] * m.getValues()[15];
		
		scratch[13] = m.getValues()[2] * m.getValues()[7] * m.getValues()[8] 
				- m.getValues()[3] * m.getValues()[6] * m.getValues()[8] 
				+ m.getValues()[3] * m.getValues()[4] * m.getValues()[10] 
				- m.getValues()[0] * m.getValues()[7] * m.getValues()[10] 
				- m.getValues()[2] * m.getValues()[4] * m.getValues()[11] 
				+ m.getValues()[0] * m.getValues()[6] * m.getValues()[11];
		
		scratch[2] = m.getValues()[5] * m.getValues()[11] * m.getValues()[12] 
				- m.getValues()[7] * m.getValues()[9] * m.getValues()[12] 
				+ m.getValues()[7] * m.getValues()[8] * m.getValues()[13] 
				- m.getValues()[4] * m.getValues()[11] * m.getValues()[13] 
				- m.getValues()[5] * m.getValues()[8] * m.getValues()[15] 
				+ m.getValues()[4] * m.getValues()[9] * m.getValues()[15];
		
		scratch[6] = m.getValues()[3] * m.getValues()[9] * m.getValues()[12] 
				- m.getValues()[1] * m.getValues()[11] * m.getValues()[12] 
				- m.getValues()[3] * m.getValues()[8] * m.getValues()[13] 
				+ m.getValues()[0] * m.getValues()[11] * m.getValues()[13] 
				+ m.getValues()[1] * m.getValues()[8] * m.getValues()[15] 
				- m.getValues()[0] * m.getValues()[9] * m.getValues()[15];
		
		scratch[10] = m.getValues()[1] * m.getValues()[7] * m.getValues()[12] 
				- m.getValues()[3] * m.getValues()[5] * m.getValues()[12] 
				+ m.getValues()[3] * m.getValues()[4] * m.getValues()[13] 
				- m.getValues()[0] * m.getValues()[7] * m.getValues()[13] 
				- m.getValues()[1] * m.getValues()[4] * m.getValues()[15] 
				+ m.getValues()[0] * m.getValues()[5] * m.getValues()[15];
		
		scratch[14] = m.getValues()[3] * m.getValues()[5] * m.getValues()[8] 
				- m.getValues()[1] * m.getValues()[7] * m.getValues()[8] 
				- m.getValues()[3] * m.getValues()[4] * m.getValues()[9] 
				+ m.getValues()[0] * m.getValues()[7] * m.getValues()[9] 
				+ m.getValues()[1] * m.getValues()[4] * m.getValues()[11] 
				- m.getValues()[0] * m.getValues()[5] * m.getValues()[11];
		
		scratch[3] = m.getValues()[6] * m.getValues()[9] * m.getValues()[12] 
				- m.getValues()[5] * m.getValues()[10] * m.getValues()[12] 
				- m.getValues()[6] * m.getValues()[8] * m.getValues()[13] 
				+ m.getValues()[4] * m.getValues()[10] * m.getValues()[13] 
				+ m.getValues()[5] * m.getValues()[8] * m.getValues()[14] 
				- m.getValues()[4] * m.getValues()[9] * m.getValues()[14];
		
		scratch[7] = m.getValues()[1] * m.getValues()[10] * m.getValues()[12] 
				- m.getValues()[2] * m.getValues()[9] * m.getValues()[12] 
				+ m.getValues()[2] * m.getValues()[8] * m.getValues()[13] 
				- m.getValues()[0] * m.getValues()[10] * m.getValues()[13] 
				- m.getValues()[1] * m.getValues()[8] * m.getValues()[14] 
				+ m.getValues()[0] * m.getValues()[9] * m.getValues()[14];
		
		scratch[11] = m.getValues()[2] * m.getValues()[5] * m.getValues()[12] 
				- m.getValues()[1] * m.getValues()[6] * m.getValues()[12] 
				- m.getValues()[2] * m.getValues()[4] * m.getValues()[13] 
				+ m.getValues()[0] * m.getValues()[6] * m.getValues()[13] 
				+ m.getValues()[1] * m.getValues()[4] * m.getValues()[14] 
				- m.getValues()[0] * m.getValues()[5] * m.getValues()[14];
		
		scratch[15] = m.getValues()[1] * m.getValues()[6] * m.getValues()[8] 
				- m.getValues()[2] * m.getValues()[5] * m.getValues()[8] 
				+ m.getValues()[2] * m.getValues()[4] * m.getValues()[9] 
				- m.getValues()[0] * m.getValues()[6] * m.getValues()[9] 
				- m.getValues()[1] * m.getValues()[4] * m.getValues()[10] 
				+ m.getValues()[0] * m.getValues()[5] * m.getValues()[10];
		

		// Scaling waits until every term is formed, since the terms read m and never scratch.
		for (int i = 0; i < 16; ++i) scratch[i] *= det;
		
		invMat.setValues(scratch);
		
		return invMat;
	}
	
	public static Float3 subtract(Float3 a, Float3 b) {
		scratch[0] = a.getValues()[0] - b.getValues()[0];
		scratch[1] = a.getValues()[1] - b.getValues()[1];
		scratch[2] = a.getValues()[2] - b.getValues()[2];
		
		return new Float3(scratch[0], scratch[1], scratch[2]);
	}
	
	/**
	 * Three stages in order: normalize the tap, unproject a near and a far point, intersect their
	 * line with the plane.
	 */
	private static void updatePickRay(Matrix4 projMat, Matrix4 viewMat, float screenWidth,
			float screenHeight, Float2 screenPoint2f, 
			Float3 planePoint3f, Float3 planeNormal3f) {
		// These are half of the renderer's configured size and are used as the divisors for the
		// centre offsets below. The renderer keeps its sizes turned (configHeight is the view's
		// width), so configHeight goes with x.
		float halfConfigHeight = HSARRenderer.configHeight / 2.0f;
		float halfConfigWidth = HSARRenderer.configWidth / 2.0f;
		
		// Worked example: screenWidth and configHeight 1080 put a tap at x=810 at
		// (810−540)/540 = 0.5.
		float normalizedX = (screenPoint2f.getValues()[0] - screenWidth / 2.0f) / halfConfigHeight;
		// Example for y: screenHeight and configWidth 1920 put a tap at y=480 at (480−960)/960 =
		// −0.5, which the flip below turns into 0.5.
		float normalizedY = (screenPoint2f.getValues()[1] - screenHeight / 2.0f) / halfConfigWidth;
		
		// Screen y grows downward while normalized y grows upward, so a tap above centre must come
		// out positive.
		normalizedY *= -1.0f;
		
		// The same screen point at depth −1 and +1, the near and far planes in normalized
		// coordinates, with w = 1 so the matrix can introduce a perspective term.
		Float4 rayStartNDS = new Float4(normalizedX, normalizedY, -1.0f, 1.0f);
        Float4 rayEndNDS = new Float4(normalizedX, normalizedY, 1.0f, 1.0f);

        Float4 rayStartWorld = transform(rayStartNDS, projMat);
        Float4 rayEndWorld = transform(rayEndNDS, projMat);

        // Dividing by w removes the perspective scaling before the view inverse is applied.
        rayStartWorld = divide(rayStartWorld, rayStartWorld.getValues()[3]);
        rayEndWorld = divide(rayEndWorld, rayEndWorld.getValues()[3]);
        
        
        // viewMat is inverted again on every pick, so the latest camera pose is always used.
        Matrix4 invertedViewMat = invert(viewMat);

        Float4 rayStartEye = transform(rayStartWorld, invertedViewMat);
        Float4 rayEndEye = transform(rayEndWorld, invertedViewMat);
        
        // Only x, y and z are kept; the w left by the inverse view transform is dropped without
        // another divide.
        nearPoint = new Float3(rayStartEye.getValues()[0], rayStartEye.getValues()[1], rayStartEye.getValues()[2]);
        farPoint = new Float3(rayEndEye.getValues()[0], rayEndEye.getValues()[1], rayEndEye.getValues()[2]);

        hitPoint = linePlaneIntersection(nearPoint, farPoint, planePoint3f, planeNormal3f);
        
        // A miss is only logged; hitPoint stays null and is returned as is.
        if (hitPoint == null) Log.e("SampleMath", "No intersection with the plane");

	}
	
	public static float dot(Float3 a, Float3 b) {
		return (a.getValues()[0] * b.getValues()[0] + 
				a.getValues()[1] * b.getValues()[1] + 
				a.getValues()[2] * b.getValues()[2]);
	}

}
