package com.bradelix.math;

import java.io.Serializable;

/**
 * Immutable 3x3 float matrix kept as nine final fields named row then column, with ZERO and
 * IDENTITY constants. The nine-argument constructor takes values in row-major order. get maps a
 * (row, col) pair to the matching field. Quaternion reads the protected fields directly to convert
 * a matrix and builds new instances to convert back.
 */
public final class Matrix3 implements Serializable {
	public static final Matrix3 ZERO = new Matrix3(0, 0, 0, 0, 0, 0, 0, 0, 0);
	public static final Matrix3 IDENTITY = new Matrix3();
	protected final float m00;
	protected final float m01;
	protected final float m02;
	protected final float m10;
	protected final float m11;
	protected final float m12;
	protected final float m20;
	protected final float m21;
	protected final float m22;

	public Matrix3() {
		this(1, 0, 0, 0, 1, 0, 0, 0, 1);
	}

	public Matrix3(float m00, float m01, float m02,
			float m10, float m11, float m12,
			float m20, float m21, float m22) {
		this.m00 = m00;
		this.m01 = m01;
		this.m02 = m02;
		this.m10 = m10;
		this.m11 = m11;
		this.m12 = m12;
		this.m20 = m20;
		this.m21 = m21;
		this.m22 = m22;
	}

	public float get(int row, int col) {
		switch (row) {
		case 0:
			switch (col) {
			case 0:
				return m00;
			case 1:
				return m01;
			case 2:
				return m02;
			}
			// An out-of-range column breaks out of the inner switch and falls to the exception
			// below, as an out-of-range row does via default.
			break;
		case 1:
			switch (col) {
			case 0:
				return m10;
			case 1:
				return m11;
			case 2:
				return m12;
			}
			break;
		case 2:
			switch (col) {
			case 0:
				return m20;
			case 1:
				return m21;
			case 2:
				return m22;
			}
			break;
		default:
			break;
		}

		// Thrown for any index outside 0..2, e.g. get(3, 0) or get(0, -1).
		throw new IllegalArgumentException("Invalid indices into matrix.");
	}
}
