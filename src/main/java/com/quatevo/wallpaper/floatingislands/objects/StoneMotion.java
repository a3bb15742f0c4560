package com.quatevo.wallpaper.floatingislands.objects;

import com.quatevo.leengl.math.RandomRange;

/**
 * Animation state for a single floating stone. Handles vertical drift and
 * slow rotation independently of the other stones.
 */
class StoneMotion {
	/** Current vertical displacement. */
	public float offset;
	public float direction;
	public float speed;
	public float limit;
	/** Current rotation in degrees. */
	public float angle;
	public float angularSpeed;
	public float angularDirection;
	final FloatingStones owner;

	StoneMotion(FloatingStones owner) {
		this.owner = owner;
	}

	/**
	 * Advances the vertical offset by the elapsed time, flipping direction
	 * (and re-randomising speed slightly) when the drift limit is reached.
	 */
	public void advanceOffset(long elapsed) {
		offset += elapsed * speed * direction;
		if (offset >= limit || offset <= -limit) {
			// Offset is pinned to the limit on the side it crossed before reversing, so it stays
			// within plus or minus limit.
			offset = limit * direction;
			direction = -direction;
			// A bounce re-rolls speed within half of driftSpeed either way, wider than the third
			// used when stones are created.
			speed = owner.driftSpeed + (owner.driftSpeed * RandomRange.between(-0.5F, 0.5F));
		}
	}

	/**
	 * Advances the rotation angle by the elapsed time, resetting and
	 * re-randomising the angular speed on full rotation.
	 */
	public void advanceAngle(long elapsed) {
		angle += elapsed * angularSpeed * angularDirection;
		if (angle >= 360.0f || angle <= -360.0f) {
			// The angle wraps to 0 at 360 either way; the spin direction is kept and only the
			// speed is re-rolled.
			angle = 0.0f;
			angularSpeed = owner.spinSpeed + (owner.spinSpeed * RandomRange.between(-0.33f, 0.33f));
		}
	}
}
