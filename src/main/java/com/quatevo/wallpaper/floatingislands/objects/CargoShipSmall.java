package com.quatevo.wallpaper.floatingislands.objects;

import com.quatevo.leengl.wallpaper.LeenSurfaceView;

/**
 * Small cargo ship variant, drawn closer than the large one.
 */
public class CargoShipSmall extends FloatingShip {
	public CargoShipSmall(LeenSurfaceView view, int program, int shipNumber, int variant, boolean large, boolean gyroActive) {
		super(view, program, shipNumber, variant, large, gyroActive);
	}

	@Override
	protected float computeScale(boolean large, boolean gyroActive) {
		// With gyro active a ship gets 4.5 only on a small screen; a large screen is always 7.
		return large ? 7F : !large && gyroActive ? 4.5F : 4F;
	}
	
	@Override
	protected float computeDepth(int shipNumber) {
		// Each ship number step pushes the ship back 0.1, e.g. ship number 25 gives -37.5.
		return -35F - (shipNumber / 10F);
	}
	
	@Override
	protected String getTextureName(int variant) {
		return "Ships/Cargo/ship" + variant;
	}
}
