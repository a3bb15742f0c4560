package com.quatevo.wallpaper.floatingislands.objects;

import com.quatevo.leengl.wallpaper.LeenSurfaceView;

/**
 * Large cargo ship variant that only supplies its own scale, depth and texture path.
 */
public class CargoShipLarge extends FloatingShip {
	public CargoShipLarge(LeenSurfaceView view, int size, int speed, int seed, boolean large, boolean reversed) {
		super(view, size, speed, seed, large, reversed);
	}

	@Override
	protected float computeScale(boolean largeMode, boolean rotated) {
		// Scale ignores rotation.
		return largeMode ? 6F : 4F;
	}
	
	@Override
	protected float computeDepth(int layer) {
		// Each layer step pushes the ship back 0.1, e.g. layer 25 gives -72.5.
		return -70F - (layer / 10F);
	}
	
	@Override
	protected String getTextureName(int variant) {
		return "Ships/Cargo/ship" + variant;
	}
}
