/*
 * Mutable point with public x and y, changed in place by set and compared by distance and
 * hasPassed.
 */
package com.quatevo.leengl.math;

/**
 * Mutable 2-D point.
 */
public class ScrollSlot {
	public float x;
	public float y;

	public ScrollSlot() {
	}

	public ScrollSlot(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public ScrollSlot(ScrollSlot other) {
		this.x = other.x;
		this.y = other.y;
	}

	/**
	 * A new slot at the origin on each call, so callers may change it.
	 */
	public static ScrollSlot zero() {
		return new ScrollSlot(0f, 0f);
	}

	public void set(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public void set(ScrollSlot other) {
		this.x = other.x;
		this.y = other.y;
	}

	public float distance(ScrollSlot other) {
		float dx = other.x - x;
		float dy = other.y - y;
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	/**
	 * True once this slot is at the target or beyond it, going along dir.
	 */
	public boolean hasPassed(ScrollSlot target, Velocity dir) {
		// Dot product of the remaining gap with dir: x 0, target 10 and dir (1, 0) give 10, not
		// passed; x 12 gives -2, passed. A zero dir always counts as passed.
		return (target.x - x) * dir.x + (target.y - y) * dir.y <= 0f;
	}
}
