package com.quatevo.wallpaper.floatingislands.objects;

import com.quatevo.leengl.wallpaper.LeenSurfaceView;

/**
 * Single-quad island. The overrides only tune its size, horizontal offset, vertical centre, depth,
 * jitter and speed inside FloatingElement's motion.
 */
public class LeftIsland extends FloatingElement {
	public LeftIsland(LeenSurfaceView leenSurfaceView, int program, boolean large, boolean gyroActive, float gyroStrength) {
		super(leenSurfaceView, program, large, gyroActive, gyroStrength);
	}

	@Override
	public String getName() {
		return "LeftIsland";
	}

	@Override
	protected String getSpriteName(int quadIndex) {
		return "1";
	}

	@Override
	protected String[] getSpritePaths(String quadname) {
		return new String[] { "Islands/left_island.pkm", "Islands/left_island_alpha.pkm" };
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
		// Negative, while RightIsland uses a positive offset.
		return large ? -38.0f : -24.0f;
	}

	@Override
	protected float getCenterY() {
		if (large) {
			if (gyroActive) {
				// With gyro active, the centre drops as gyroStrength grows. For example, large
				// with gyroStrength 1 gives 7 - 3 = 4.
				return 7.0f + (gyroStrength * -3.0f);
			} else {
				return 7.0f;
			}
		} else {
			if (gyroActive) {
				return -1.5f + (gyroStrength * -4.5f);
			} else {
				return -1.5f;
			}
		}
	}

	@Override
	protected float getLayerDepth() {
		return -50.03f;
	}

	@Override
	protected float getJitter() {
		return 0.5f;
	}

	@Override
	protected float getSpeed() {
		// Large gives 0.0003, small gives 0.0002.
		return large ? (0.00015f * 2.0f) : (0.00010f * 2.0f);
	}
}
