package com.quatevo.wallpaper.floatingislands.objects;

import com.quatevo.leengl.math.RandomRange;
import com.quatevo.leengl.wallpaper.LeenSurfaceView;

public class SmallPatrolShip extends FloatingShip {
	public SmallPatrolShip(LeenSurfaceView leenSurfaceView, int ledIndex, int ledMax, int shipIndex, boolean big,
			boolean foreground) {
		super(leenSurfaceView, ledIndex, ledMax, shipIndex, big, foreground);
	}

	@Override
	protected float computeScale(boolean big, boolean foreground) {
		return big ? 1.75f : 1.0f;
	}

	@Override
	protected float scaleFor(float start) {
		// Random scale within a third either side of start. For example, start 1.5 gives a value
		// between 1.0 and 2.0.
		return RandomRange.between(start - (start / 3.0f), start + (start / 3.0f));
	}

	@Override
	protected float computeDepth(int ledIndex) {
		// For example, ledIndex 3 gives -7.3, far from the -35 band of LargePatrolShip.
		return -7.0f - (ledIndex / 10.0f);
	}

	@Override
	protected String getTextureName(int shipIndex) {
		return "Ships/Patrol/ship" + shipIndex;
	}
}
