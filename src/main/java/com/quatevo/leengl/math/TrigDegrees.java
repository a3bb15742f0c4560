/*
 * Wraps Math's radian functions so callers work in degrees; results are cast to float.
 */
package com.quatevo.leengl.math;

/**
 * Trigonometry in degrees.
 */
public final class TrigDegrees {

	private TrigDegrees() {
	}

	public static float sin(float degrees) {
		return (float) Math.sin(Math.toRadians(degrees));
	}

	public static float cos(float degrees) {
		return (float) Math.cos(Math.toRadians(degrees));
	}

	/**
	 * Angle in degrees, 0 to 180.
	 */
	public static float acos(float value) {
		// Values outside -1 to 1 give NaN, as Math.acos does.
		return (float) Math.toDegrees(Math.acos(value));
	}
}
