/*
 * Checks PoseSequencer stepping and PoseState.interpolate on hand-built poses.
 */
package com.bradelix.arpose;

import static org.junit.Assert.*;

import org.junit.Test;

public class PoseSequencerTest {

	private static PoseState pose(float x, float rotation, int steps) {
		PoseState p = new PoseState();
		p.posX = x;
		p.rotation = rotation;
		p.steps = steps;
		return p;
	}

	@Test
	public void stepsBetweenPosesThenFinishesOnTheLast() {
		PoseSequencer seq = new PoseSequencer();
		seq.frames.add(pose(0, 0, 2));
		seq.frames.add(pose(10, 90, 1));

		// Expected run: the first pose's 2 steps give x 0 and 5, then the second pose gives x 10.
		// Only the call after that sets finished, and it returns that second pose itself.
		assertEquals(0f, seq.next().posX, 1e-5);
		assertEquals(5f, seq.next().posX, 1e-5);
		assertEquals(10f, seq.next().posX, 1e-5);
		assertFalse(seq.finished);
		PoseState last = seq.next();
		assertTrue(seq.finished);
		assertSame(seq.frames.get(1), last);
	}

	@Test
	public void interpolateBlendsPositionRotationAndCorners() {
		PoseState a = pose(0, 0, 1);
		PoseState b = pose(8, 180, 1);
		for (int i = 0; i < 12; i++) {
			a.corners.add(0f);
			b.corners.add(4f);
		}
		// t 0.25 takes a quarter of each span: x 0 to 8 gives 2, rotation 0 to 180 gives 45, and
		// corners 0 to 4 give 1.
		PoseState half = PoseState.interpolate(a, b, 0.25f);
		assertEquals(2f, half.posX, 1e-5);
		assertEquals(45f, half.rotation, 1e-5);
		assertEquals(12, half.corners.size());
		assertEquals(1f, half.corners.get(11), 1e-5);
		// a quarter of the way from 0 to 180 degrees about z: 45 degrees
		float[] m = half.getMatrix();
		assertEquals(Math.cos(Math.PI / 4), m[0], 1e-3);
		// The last entry of the 4×4 transform stays 1.
		assertEquals(1f, m[15], 1e-5);
	}
}
