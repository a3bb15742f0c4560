package com.quatevo.wallpaper.floatingislands.objects;

import com.quatevo.leengl.wallpaper.LeenSurfaceView;

/**
 * Large cargo ship variant that only supplies its own scale, depth and texture path.
 */
public class CargoShipLarge extends FloatingShip {
	public CargoShipLarge(LeenSurfaceView view, int program, int shipNumber, int variant, boolean large, boolean gyroActive) {
		super(view, program, shipNumber, variant, large, gyroActive);
	}

	@Override
	protected float computeScale(boolean large, boolean gyroActive) {
		// Scale ignores the gyro.
		return large ? 6F : 4F;
	}
	
	@Override
	protected float computeDepth(int shipNumber) {
		// Each ship number step pushes the ship back 0.1, e.g. ship number 25 gives -72.5.
		return -70F - (shipNumber / 10F);
	}
	
	@Override
	protected String getTextureName(int variant) {
		return "Ships/Cargo/ship" + variant;
	}
}
