/*
 * Sets up a FloatingShip as a larger patrol ship. It picks a scale from the size and gyro flags,
 * places the ship in a depth band just behind -35 by ship number, and loads its texture from the
 * patrol folder by variant.
 */
package com.quatevo.wallpaper.floatingislands.objects;

import com.quatevo.leengl.wallpaper.LeenSurfaceView;

public class LargePatrolShip extends FloatingShip {
	public LargePatrolShip(LeenSurfaceView leenSurfaceView, int program, int shipNumber, int variant, boolean large,
			boolean gyroActive) {
		super(leenSurfaceView, program, shipNumber, variant, large, gyroActive);
	}

	@Override
	protected float computeScale(boolean large, boolean gyroActive) {
		// Large gives 2.0, small with gyro active gives 1.75, small without gives 1.5.
		return large ? 2.0f : (!large && gyroActive) ? 1.75f : 1.5f;
	}

	@Override
	protected float computeDepth(int shipNumber) {
		// For example, shipNumber 5 gives -35.5.
		return -35.0f - (shipNumber / 10.0f);
	}

	@Override
	protected String getTextureName(int variant) {
		// Variant 2 gives Ships/Patrol/ship2, with no extension added here.
		return "Ships/Patrol/ship" + variant;
	}
}
