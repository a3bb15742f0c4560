package com.quatevo.wallpaper.floatingislands.objects;

import com.quatevo.leengl.wallpaper.LeenSurfaceView;

/**
 * Single-quad island. The overrides only tune its size, horizontal offset, vertical centre, depth,
 * jitter and speed inside FloatingElement's motion.
 */
public class RightIsland extends FloatingElement {
	public RightIsland(LeenSurfaceView leenSurfaceView, int program, boolean large, boolean gyroActive, float gyroStrength) {
		super(leenSurfaceView, program, large, gyroActive, gyroStrength);
	}

	@Override
	public String getName() {
		return "RightIsland";
	}

	@Override
	protected String getSpriteName(int quadIndex) {
		return "1";
	}

	@Override
	protected String[] getSpritePaths(String quadname) {
		return new String[] { "Islands/right_island.pkm", "Islands/right_island_alpha.pkm" };
	}

	@Override
	protected float getQuadSize() {
		return large ? 14 : 9;
	}

	@Override
	protected int getCount() {
		return 1;
	}

	@Override
	protected float getOffsetX() {
		// Positive, while LeftIsland uses a negative offset.
		return large ? 20.0f : 12.0f;
	}

	@Override
	protected float getCenterY() {
		if (large) {
			if (gyroActive) {
				// With gyro active, the centre drops as gyroStrength grows. For example, large
				// with gyroStrength 1 gives 10 - 2 = 8.
				return 10.0f + (gyroStrength * -2.0f);
			} else {
				return 10.0f;
			}
		} else {
			if (gyroActive) {
				return 3.0f + (gyroStrength * -3.0f);
			} else {
				return 3.0f;
			}
		}
	}

	@Override
	protected float getLayerDepth() {
		return -31.0f;
	}

	@Override
	protected float getJitter() {
		return 0.5f;
	}

	@Override
	protected float getSpeed() {
		return large ? 0.000225f : 0.00015f;
	}
}
