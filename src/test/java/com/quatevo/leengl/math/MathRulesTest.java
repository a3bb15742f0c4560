/*
 * Checks the vector, projection and random-range rules the wallpaper code builds on, each through
 * a small worked case. The cases are a move toward a target, a pass test along a direction, a
 * round trip from model point to screen pixel and back, and the ends of an integer range.
 * Robolectric's runner supplies android.opengl.Matrix for the projection case.
 */
package com.quatevo.leengl.math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.opengl.Matrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MathRulesTest {

	/** subtract(a, b) points from a to b, so normalize and offsetBy move a point toward its target. */
	@Test
	public void subtractPointsFromFirstToSecond() {
		ScrollSlot start = new ScrollSlot(1f, 1f);
		ScrollSlot target = new ScrollSlot(4f, 5f);
		// subtract gives (3, 4) here, of length 5, so the unit direction is (0.6, 0.8).
		Velocity dir = VectorMath.normalize(VectorMath.subtract(start, target));
		assertEquals(0.6f, dir.x, 1e-6f);
		assertEquals(0.8f, dir.y, 1e-6f);
		// 2.5 units along (0.6, 0.8) adds (1.5, 2) to (1, 1).
		ScrollSlot moved = VectorMath.offsetBy(start, dir, 2.5f);
		assertEquals(2.5f, moved.x, 1e-5f);
		assertEquals(3f, moved.y, 1e-5f);
	}

	/** hasPassed is false before the target and true at it and beyond it, along the direction of travel. */
	@Test
	public void hasPassedAtAndBeyondTarget() {
		ScrollSlot target = new ScrollSlot(2f, -3f);
		Velocity left = new Velocity(-1f, 0f);
		// Moving left along x, 2.1 still lies before the target's x of 2; y is the same in all
		// three points.
		assertFalse(new ScrollSlot(2.1f, -3f).hasPassed(target, left));
		assertTrue(new ScrollSlot(2f, -3f).hasPassed(target, left));
		assertTrue(new ScrollSlot(1.9f, -3f).hasPassed(target, left));
	}

	/** unproject maps the pixel a model point is drawn at back to that point, as the button hit test needs. */
	@Test
	public void unprojectInvertsProjection() {
		int width = 1080;
		int height = 1920;
		float ratio = (float)width / height;
		float cameraX = 0.7f;
		float[] proj = new float[16];
		float[] view = new float[16];
		float[] model = new float[16];
		Matrix.frustumM(proj, 0, -ratio, ratio, -1f, 1f, 1f, 100f);
		Matrix.setLookAtM(view, 0, cameraX, 0f, 0f, cameraX, 0f, -1f, 0f, 1f, 0f);
		Matrix.setIdentityM(model, 0);
		Matrix.translateM(model, 0, cameraX + 1.35f, 1.9f, -2.5f);
		float[] mvp = new float[16];
		float[] viewModel = new float[16];
		Matrix.multiplyMM(viewModel, 0, view, 0, model, 0);
		Matrix.multiplyMM(mvp, 0, proj, 0, viewModel, 0);
		float[] clip = new float[4];
		Matrix.multiplyMV(clip, 0, mvp, 0, new float[]{0.1f, -0.12f, 0f, 1f}, 0);
		// Perspective divide, then the -1..1 range scaled to pixels; y is flipped because window
		// rows count down from the top.
		float px = (clip[0] / clip[3] + 1f) / 2f * width;
		float py = height - (clip[1] / clip[3] + 1f) / 2f * height;
		// The viewport and the near and far planes match the screen and the frustum above; only x
		// and y of the result are checked.
		ScrollSlot hit = VectorMath.unproject(px, py, model, view, proj, new int[]{0, 0, width, height}, 1f, 100f);
		assertEquals(0.1f, hit.x, 1e-3f);
		assertEquals(-0.12f, hit.y, 1e-3f);
	}

	/** The int range includes both ends: ship colour modes 1..3 each have assets and each must be picked. */
	@Test
	public void intRangeIncludesBothEnds() {
		Set<Integer> seen = new HashSet<Integer>();
		// With 300 draws, the chance that one of the three values never comes up is below 3 ×
		// (2/3)^300, so a missing end means the range leaves it out.
		for (int i = 0; i < 300; i++) {
			seen.add(RandomRange.between(1, 3));
		}
		assertEquals(new HashSet<Integer>(Arrays.asList(1, 2, 3)), seen);
	}
}
