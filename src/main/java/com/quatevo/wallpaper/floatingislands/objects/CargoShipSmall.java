package com.quatevo.wallpaper.floatingislands.objects;

import com.quatevo.leengl.wallpaper.LeenSurfaceView;

/**
 * Small cargo ship variant, drawn closer than the large one.
 */
public class CargoShipSmall extends FloatingShip {
	public CargoShipSmall(LeenSurfaceView view, int variant, int size, int layer, boolean isLayoutScene, boolean up) {
		super(view, variant, size, layer, isLayoutScene, up);
	}

	@Override
	protected float computeScale(boolean largeMode, boolean rotated) {
		// A rotated ship gets 4.5 only outside large mode; large mode is always 7.
		return largeMode ? 7F : !largeMode && rotated ? 4.5F : 4F;
	}
	
	@Override
	protected float computeDepth(int layer) {
		// Each layer step pushes the ship back 0.1, e.g. layer 25 gives -37.5.
		return -35F - (layer / 10F);
	}
	
	@Override
	protected String getTextureName(int defIndex) {
		return "Ships/Cargo/ship" + defIndex;
	}
}
