/*
 * Mutable vector with public x and y; VectorMath builds new ones, and ScrollSlot.hasPassed reads
 * them as a direction.
 */
package com.quatevo.leengl.math;

/**
 * Mutable 2-D vector.
 */
public class Velocity {
	public float x;
	public float y;

	public Velocity() {
	}

	public Velocity(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public void set(Velocity other) {
		this.x = other.x;
		this.y = other.y;
	}

	public float length() {
		return (float) Math.sqrt(x * x + y * y);
	}
}
