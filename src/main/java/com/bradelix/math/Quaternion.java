package com.bradelix.math;

import java.util.logging.Logger;

/**
 * Immutable quaternion with x, y, z as the vector part and w as the scalar. Dot, scale, negate and
 * normalize come from Tuple and return new Quaternions through newInstance and createFromArray.
 * Static factories build one from a rotation matrix, from an angle and axis, or from three basis
 * vectors used as matrix columns. toMatrix converts back, and slerp or interpolate blend two
 * rotations along the shorter arc.
 */
public final class Quaternion extends Tuple4<Quaternion> {
	private static final Logger LOGGER = Logger.getLogger(Quaternion.class
			.getName());
	public static final Quaternion IDENTITY = new Quaternion(0.0F, 0.0F, 0.0F,
			1.0F);
	/**
	 * The unit axes form the identity matrix, whose trace 3 gives w = 0.5*sqrt(4) = 1 and x = y =
	 * z = 0, the same values as IDENTITY.
	 */
	public static final Quaternion AXES_ROTATION = fromAxes(Vector3.UNIT_X,
			Vector3.UNIT_Y, Vector3.UNIT_Z);
	public static final Quaternion ZERO = new Quaternion(0.0F, 0.0F, 0.0F,
			0.0F);

	public Quaternion() {
		super(0.0F, 0.0F, 0.0F, 1.0F);
	}

	public Quaternion(float x, float y, float z,
			float w) {
		super(x, y, z, w);
	}

	public static Quaternion fromMatrixElements(float m00, float m01,
			float m02, float m10, float m11, float m12, float m20, float m21,
			float m22) {
		float sqrt;

		// A non-negative trace keeps the root argument at least 1, so w >= 0.5 and dividing by
		// sqrt cannot blow up.
		float trace = m00 + m11 + m22;
		float x = 0f;
		float y = 0f;
		float z = 0f;
		float w = 0f;
		if (trace >= 0.0f) {
			sqrt = MathUtil.sqrt(trace + 1.0f);
			w = 0.5f * sqrt;
			sqrt = 0.5f / sqrt;
			x = (m21 - m12) * sqrt;
			y = (m02 - m20) * sqrt;
			z = (m10 - m01) * sqrt;
		} else if ((m00 > m11) && (m00 > m22)) {
			sqrt = MathUtil.sqrt(1.0f + m00 - m11 - m22);
			x = sqrt * 0.5f;
			sqrt = 0.5f / sqrt;
			y = (m10 + m01) * sqrt;
			z = (m02 + m20) * sqrt;
			w = (m21 - m12) * sqrt;
		} else if (m11 > m22) {
			sqrt = MathUtil.sqrt(1.0f + m11 - m00 - m22);
			y = sqrt * 0.5f;
			sqrt = 0.5f / sqrt;
			x = (m10 + m01) * sqrt;
			z = (m21 + m12) * sqrt;
			w = (m02 - m20) * sqrt;
		} else {
			// Example: a 180-degree turn about Z has diagonal (-1, -1, 1) and trace -1, so it
			// lands here. sqrt = 2 gives z = 1, and the other terms are 0, giving (0, 0, 1, 0).
			sqrt = MathUtil.sqrt(1.0f + m22 - m00 - m11);
			z = sqrt * 0.5f;
			sqrt = 0.5f / sqrt;
			x = (m02 + m20) * sqrt;
			y = (m21 + m12) * sqrt;
			w = (m10 - m01) * sqrt;
		}

		return new Quaternion(x, y, z, w);
	}

	public static Quaternion fromAngleAxis(float angle,
			Vector3 axis) {
		// A zero axis stays zero because normalize skips length 0, so fromAngleAxisSafe returns
		// IDENTITY for it.
		return fromAngleAxisSafe(angle, axis.normalize());
	}

	public static Quaternion fromMatrix(Matrix3 m) {
		return fromMatrixElements(m.m00, m.m01, m.m02, m.m10, m.m11, m.m12,
				m.m20, m.m21, m.m22);
	}

	public static Quaternion interpolate(Quaternion source,
			Quaternion destination, float f) {
		return source.slerp(destination, f);
	}

	public static Quaternion fromAxes(Vector3 v1, Vector3 v2, Vector3 v3) {
		// The vectors become matrix columns: v1 fills column 0 as m00 = v1.x, m10 = v1.y, m20 =
		// v1.z.
		return fromMatrix(new Matrix3(v1.x, v2.x, v3.x, v1.y, v2.y, v3.y, v1.z,
				v2.z, v3.z));
	}

	/**
	 * Expects a unit axis and an angle in radians. For example, PI about (0, 0, 1) gives sin(PI/2)
	 * = 1, so the result is (0, 0, 1, cos(PI/2) ≈ 0).
	 */
	public static Quaternion fromAngleAxisSafe(float angle,
			Vector3 axis) {
		Quaternion quaternion;
		if ((axis.x == 0.0F) && (axis.y == 0.0F)
				&& (axis.z == 0.0F)) {
			quaternion = IDENTITY;
		} else {
			float halfAngle = 0.5F * angle;
			float sine = MathUtil.sine(halfAngle);
			quaternion = new Quaternion(sine * axis.x, sine
					* axis.y, sine * axis.z, MathUtil
					.cosine(halfAngle));
		}
		return quaternion;
	}

	public Matrix3 toMatrix() {
		// The scale s = 2/|q|^2 still yields a rotation matrix from a non-unit quaternion; a zero
		// quaternion gets s = 0, which turns every product to 0 and returns the identity.
		float norm = normSquared();
		float s = 2.0f;
		if (norm != 1) {
			if (norm > 0) {
				s = 2.0f / norm;
			} else {
				s = 0;
			}
		}

		float xs = x*s, ys = y*s, zs = z*s;
		float xx = x*xs, xy = x*ys, xz = x*zs;
		float xw = w*xs, yy = y*ys, yz = y*zs;
		float yw = w*ys, zz = z*zs, zw = w*zs;

		float m00 = 1 - (yy + zz);
		float m01 = xy - zw;
		float m02 = xz + yw;

		float m10 = xy + zw;
		float m11 = 1 - (xx + zz);
		float m12 = yz - xw;

		float m20 = xz - yw;
		float m21 = xw + yz;
		float m22 = 1 - (xx + yy);
		return new Matrix3(m00, m01, m02, m10, m11, m12, m20, m21, m22);
	}

	protected Quaternion create(float x, float y, float z, float w) {
		return new Quaternion(x, y, z, w);
	}

	public Quaternion slerp(Quaternion destination, float t) {
		// Components that are exactly equal return this same instance with no arithmetic.
		Quaternion result = this;
		if ((this.x == destination.x) && (this.y == destination.y)
				&& (this.z == destination.z)
				&& (this.w == destination.w)) {
		} else {
			// f is the 4D dot product, the cosine of the angle between the two quaternions.
			float f = this.x * destination.x + this.y * destination.y
					+ this.z * destination.z + this.w * destination.w;
			Quaternion target = destination;
			float g = f;
			// q and -q encode the same rotation, so flipping the target on a negative dot makes
			// the blend take the shorter arc.
			if (g < 0.0F) {
				target = destination.negate();
				g = -g;
			}
			// Start with linear weights, (1 - t) for this and t for the target, which the
			// spherical branch below replaces.
			f = 1.0F - t;
			float h = t;
			// Nearly parallel quaternions fall back to linear weights
			if (1.0F - g > 0.1F) {
				// Example: with g = 0 and t = 0.5, h = PI/2 and 1/sin h = 1, so both weights are
				// sin(PI/4) ≈ 0.707.
				h = MathUtil.safeAcos(g);
				g = 1.0F / MathUtil.sine(h);
				f = MathUtil.sine((1.0F - t) * h) * g;
				h = MathUtil.sine(h * t) * g;
			}
			// The result is not renormalized, so in the linear fallback its length can come out
			// slightly below 1.
			result = new Quaternion(f * this.x + h * target.x, f
					* this.y + h * target.y, f * this.z + h
					* target.z, f * this.w + h * target.w);

		}
		return result;
	}

	protected Quaternion createFromArray(float[] values) {
		return new Quaternion(values[0], values[1], values[2], values[3]);
	}

	/**
	 * Sum of squared components via Tuple.dot; equals 1 for a unit quaternion.
	 */
	public float normSquared() {
		return dot(this);
	}

	@Override
	protected Quaternion newInstance(float x, float y, float z, float w) {
		return create(x,y,z,w);
	}

	@Override
	protected Quaternion newInstanceFromArray(float values[]) {
		return createFromArray(values);
	}
}
