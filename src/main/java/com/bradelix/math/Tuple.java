package com.bradelix.math;

/**
 * Generic base for immutable float vectors. Subclasses supply toArray and fromArray. Each
 * operation copies the components out, works on that array and rebuilds a new ResultType, so no
 * instance is ever changed. The self-typed parameter lets negate, scale, divide and normalize
 * return the concrete subclass.
 */
public abstract class Tuple<ResultType extends Tuple<ResultType>> {
	@SuppressWarnings("unchecked")
	private final ResultType self() {
		return (ResultType) this;
	}

	public final float dot(ResultType other) {
		float[] values = toArray();
		float[] otherValues = other.toArray();
		float f = 0.0F;
		// Loops over this tuple's length, so other must have at least as many components.
		for (int i = 0;; i++) {
			if (i >= values.length)
				return f;
			f += values[i] * otherValues[i];
		}
	}

	protected abstract ResultType fromArray(float[] values);

	public final ResultType negate() {
		return scale(-1.0F);
	}

	public final ResultType divide(float divisor) {
		// divide(0) multiplies by infinity, giving infinite or NaN components.
		return scale(1.0F / divisor);
	}

	public final ResultType scale(float factor) {
		// toArray in Tuple4 and Vector3 returns a new array, so scaling it in place leaves this
		// tuple untouched.
		float[] values = toArray();
		for (int i = 0;; i++) {
			if (i >= values.length)
				return fromArray(values);
			values[i] = (factor * values[i]);
		}
	}

	public final ResultType normalize() {
		float f = lengthSquared();
		// A zero length, or one whose square is within 0.0001 of 1, returns this unchanged.
		// Example: (3, 0, 4) has f = 25 and is divided by 5 into (0.6, 0, 0.8).
		if ((f != 0.0F) && (!MathUtil.approxEquals(f, 1.0F))) {
			return divide(MathUtil.sqrt(f));
		}
		return self();
	}

	public final float lengthSquared() {
		float[] values = toArray();
		float f = 0.0F;
		for (int i = 0;; i++) {
			if (i >= values.length)
				return f;
			f += values[i] * values[i];
		}
	}

	public abstract float[] toArray();
}
