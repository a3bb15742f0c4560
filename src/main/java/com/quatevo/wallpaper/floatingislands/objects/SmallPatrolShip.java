package com.quatevo.wallpaper.floatingislands.objects;

import com.quatevo.leengl.math.RandomRange;
import com.quatevo.leengl.wallpaper.LeenSurfaceView;

public class SmallPatrolShip extends FloatingShip {
	public SmallPatrolShip(LeenSurfaceView leenSurfaceView, int program, int shipNumber, int variant, boolean large,
			boolean gyroActive) {
		super(leenSurfaceView, program, shipNumber, variant, large, gyroActive);
	}

	@Override
	protected float computeScale(boolean large, boolean gyroActive) {
		return large ? 1.75f : 1.0f;
	}

	@Override
	protected float randomSpeed(float base) {
		// Random speed within a third either side of base. For example, base 1.5 gives a value
		// between 1.0 and 2.0.
		return RandomRange.between(base - (base / 3.0f), base + (base / 3.0f));
	}

	@Override
	protected float computeDepth(int shipNumber) {
		// For example, shipNumber 3 gives -7.3, far from the -35 band of LargePatrolShip.
		return -7.0f - (shipNumber / 10.0f);
	}

	@Override
	protected String getTextureName(int variant) {
		return "Ships/Patrol/ship" + variant;
	}
}
