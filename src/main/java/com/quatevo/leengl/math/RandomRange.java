/*
 * All methods draw from one static Random, so every caller advances the same sequence; reseed
 * restarts it from the clock.
 */
package com.quatevo.leengl.math;

import java.util.Random;

/**
 * Shared random source.
 */
public final class RandomRange {
	private static final Random random = new Random();

	private RandomRange() {
	}

	/**
	 * Float in [min, max).
	 */
	public static float between(float min, float max) {
		return min + random.nextFloat() * (max - min);
	}

	/**
	 * Int in [min, max], both ends included.
	 */
	public static int between(int min, int max) {
		// between(1, 6) calls nextInt(6), giving 0 to 5, then adds 1; a max below min makes
		// nextInt throw.
		return min + random.nextInt(max - min + 1);
	}

	/**
	 * Int in [0, count), an index into count items.
	 */
	public static int randomIndex(int count) {
		return random.nextInt(count);
	}

	/**
	 * Float in [0, 1); tested against 0.5 it is a coin flip.
	 */
	public static float unit() {
		return random.nextFloat();
	}

	public static void reseed() {
		random.setSeed(System.nanoTime());
	}
}
