package com.quatevo.wallpaper.floatingislands.objects;

import com.quatevo.leengl.wallpaper.LeenSurfaceView;

public class LargePatrolShip extends FloatingShip {
	public LargePatrolShip(LeenSurfaceView leenSurfaceView, int ledIndex, int ledMax, int shipIndex, boolean big,
			boolean foreground) {
		super(leenSurfaceView, ledIndex, ledMax, shipIndex, big, foreground);
	}

	@Override
	protected float computeScale(boolean big, boolean foreground) {
		// Big gives 2.0, small foreground gives 1.75, small background gives 1.5.
		return big ? 2.0f : (!big && foreground) ? 1.75f : 1.5f;
	}

	@Override
	protected float computeDepth(int ledIndex) {
		// For example, ledIndex 5 gives -35.5.
		return -35.0f - (ledIndex / 10.0f);
	}

	@Override
	protected String getTextureName(int shipIndex) {
		return "Ships/Patrol/ship" + shipIndex;
	}
}
