/*
 * Stateless helpers for 2-D points and vectors, and for turning a touch position into model
 * coordinates. Results are always new objects, and inputs are never changed.
 */
package com.quatevo.leengl.math;

import android.opengl.GLU;
import android.opengl.Matrix;

/**
 * Vector and matrix helpers.
 */
public final class VectorMath {

	private VectorMath() {
	}

	/**
	 * The vector from a to b, that is b - a.
	 */
	public static Velocity subtract(ScrollSlot a, ScrollSlot b) {
		return new Velocity(b.x - a.x, b.y - a.y);
	}

	/**
	 * Unit vector along v; a zero vector stays zero.
	 */
	public static Velocity normalize(Velocity v) {
		// Example: (3, 4) has length 5 and becomes (0.6, 0.8).
		float length = v.length();
		if (length == 0f) {
			return new Velocity(0f, 0f);
		}
		return new Velocity(v.x / length, v.y / length);
	}

	/**
	 * A new slot dist along dir from p.
	 */
	public static ScrollSlot offsetBy(ScrollSlot p, Velocity dir, float dist) {
		return new ScrollSlot(p.x + dir.x * dist, p.y + dir.y * dist);
	}

	/**
	 * a at t = 0, b at t = 1.
	 */
	public static float lerp(float t, float a, float b) {
		// t is not limited to 0 to 1: t 2 with a 1 and b 3 gives 5.
		return a + (b - a) * t;
	}

	public static float clamp(float v, float min, float max) {
		// If min exceeds max, min wins: v 3, min 5 and max 1 give 5.
		return Math.max(min, Math.min(max, v));
	}

	/**
	 * Maps a screen point (pixels, y down) to the point of the model's z = 0 plane under it, in
	 * model coordinates. The ray runs from the near plane (window depth 0) to the far plane
	 * (window depth 1); near and far are the distances the projection was built with.
	 */
	public static ScrollSlot unproject(float x, float y, float[] model, float[] view, float[] proj,
			int[] viewport, float near, float far) {
		float[] modelView = new float[16];
		// Model-view is view times model, the same order BaseSprite.draw uses.
		Matrix.multiplyMM(modelView, 0, view, 0, model, 0);
		// window y runs up from the bottom of the viewport
		float winY = viewport[3] - y;
		float[] nearPoint = new float[4];
		float[] farPoint = new float[4];
		GLU.gluUnProject(x, winY, 0f, modelView, 0, proj, 0, viewport, 0, nearPoint, 0);
		GLU.gluUnProject(x, winY, 1f, modelView, 0, proj, 0, viewport, 0, farPoint, 0);
		// gluUnProject returns homogeneous coordinates, so x, y and z are divided by w to get real
		// points.
		for (int i = 0; i < 3; i++) {
			nearPoint[i] /= nearPoint[3];
			farPoint[i] /= farPoint[3];
		}
		// where the ray crosses z = 0
		float t = nearPoint[2] / (nearPoint[2] - farPoint[2]);
		return new ScrollSlot(nearPoint[0] + (farPoint[0] - nearPoint[0]) * t,
				nearPoint[1] + (farPoint[1] - nearPoint[1]) * t);
	}
}
