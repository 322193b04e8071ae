/*
 * Chooses a camera preview size and builds direct NIO buffers from primitive arrays. The short and
 * double builders fix little-endian order, while the float builder uses native order. Each builder
 * leaves its buffer positioned at 0, ready to be read.
 */
package com.bradelix.utils;

import android.hardware.Camera.Size;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.List;

public class BufferUtils {
	public static Size chooseCameraSize(List<Size> choices, int width,
			int height) {
		double targetRatio = (double) width / height;

		// Take the first size whose height lies between 480 and 720
		Size optimalSize = null;
        boolean binded = false;
		for (Size size : choices) {
			double ratio = (double) size.width / size.height;
			// Sizes are checked in list order, so the pick depends on the order the camera reports
			// them.
			if (480 <= size.height && size.height <= 720) {
				if (!binded) {
					binded = true;
					optimalSize = size;
				}
			}
		}

		// None in that range: fall back to the last size in the list
		if (optimalSize == null) {
			for (Size size : choices) {
				if (optimalSize != null) {
					if (optimalSize.height > size.height
							&& optimalSize.width > size.width) {
						optimalSize = size;
					} else {
						optimalSize = size;
					}
				} else {
					optimalSize = size;
				}
			}

			// An empty choices list reaches this point and returns null.
			return optimalSize;
		}
		return optimalSize;
	}

	public static Buffer createShortBuffer(short[] array) {
		// Two bytes per short, e.g. 3 samples give a 6-byte buffer.
		ByteBuffer sampleBuffer = ByteBuffer.allocateDirect(2 * array.length);
		sampleBuffer.order(ByteOrder.LITTLE_ENDIAN);

		for (short sample : array) {
			sampleBuffer.putShort(sample);
		}
		// The puts left the position at the end; rewinding lets readers start at the first sample.
		sampleBuffer.rewind();

		return sampleBuffer;
	}

	public static ByteBuffer createByteBuffer(int length) {
		ByteBuffer buffer = ByteBuffer.allocateDirect(length);
		buffer.position(0);
		return buffer;
	}

	/**
	 * Each double is narrowed to a 4-byte float, so precision beyond float is lost; 3 values give
	 * 12 bytes.
	 */
	public static ByteBuffer createFloatByteBuffer(double[] array) {
		ByteBuffer sampleBuffer = ByteBuffer.allocateDirect(4 * array.length);
		sampleBuffer.order(ByteOrder.LITTLE_ENDIAN);

		for (double sample : array) {
			sampleBuffer.putFloat((float) sample);
		}
		sampleBuffer.rewind();

		return sampleBuffer;
	}

	public static FloatBuffer createFloatBuffer(float[] array) {
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(array.length * 4);
		byteBuffer.order(ByteOrder.nativeOrder());

		FloatBuffer floatBuffer = byteBuffer.asFloatBuffer();

		floatBuffer.put(array);
		// put advanced the position past the data; resetting it exposes the whole array to
		// readers.
		floatBuffer.position(0);
		return floatBuffer;
	}

}
