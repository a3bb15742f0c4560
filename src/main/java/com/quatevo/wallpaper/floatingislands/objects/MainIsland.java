package com.quatevo.wallpaper.floatingislands.objects;

import com.quatevo.leengl.wallpaper.LeenSurfaceView;

import java.lang.ref.WeakReference;

/**
 * Two-quad island that carries at most one attachment, a Fountain or a TreeScene, moving it
 * vertically with the island.
 */
public class MainIsland extends FloatingElement {
	private WeakReference firstLayerRef;
	private WeakReference secondLayerRef;

	public MainIsland(LeenSurfaceView leenSurfaceView, int program, boolean large, boolean gyroActive, float gyroStrength) {
		super(leenSurfaceView, program, large, gyroActive, gyroStrength);
	}

	private void clearFirstLayer() {
		if (firstLayerRef != null) {
			firstLayerRef.clear();
			firstLayerRef = null;
		}
	}

	private void clearSecondLayer() {
		if (secondLayerRef != null) {
			secondLayerRef.clear();
			secondLayerRef = null;
		}
	}

	@Override
	public void onFrame(long time, boolean skyChanged) {
		super.onFrame(time, skyChanged);

		// Offset of the current position from the rest centre. The attachment is moved by this
		// amount so it follows the island's float.
		float offsetY = getPosition() - getCenterY();

		// Held weakly; a collected or cleared attachment is skipped.
		Fountain fountain = firstLayerRef == null ? null : (Fountain) firstLayerRef.get();
		if (fountain != null) {
			fountain.raiseHeight(offsetY);
		}

		TreeScene tree = secondLayerRef == null ? null : (TreeScene) secondLayerRef.get();
		if (tree != null) {
			tree.shiftVertical(offsetY);
		}
	}

	public void setFirstLayer(Fountain theFountain) {
		// Setting either layer clears both, so only the newest attachment is kept.
		clearFirstLayer();
		clearSecondLayer();

		this.firstLayerRef = new WeakReference(theFountain);
	}

	public void setSecondLayer(TreeScene theTree) {
		clearSecondLayer();
		clearFirstLayer();

		this.secondLayerRef = new WeakReference(theTree);
	}

	@Override
	public String getName() {
		return "MainIsland";
	}

	@Override
	protected String getSpriteName(int quadIndex) {
		// Quads are named "1" and "2", loading Islands/main_island_p1.pkm and
		// Islands/main_island_p2.pkm.
		return Integer.toString(quadIndex + 1);
	}

	@Override
	protected String[] getSpritePaths(String quadname) {
		String prefix = "Islands/main_island_p" + quadname;
		return new String[] { prefix + ".pkm", prefix + "_alpha.pkm" };
	}

	@Override
	public void reset() {
		clearFirstLayer();
		clearSecondLayer();
		super.reset();
	}

	@Override
	protected float getQuadSize() {
		return large ? 13 : 8;
	}

	@Override
	protected int getCount() {
		return 2;
	}

	@Override
	protected float getOffsetX() {
		return 0.0f;
	}

	@Override
	protected float getCenterY() {
		if (large) {
			if (gyroActive) {
				return -3.0f + (gyroStrength * -1.0f);
			} else {
				return -3.0f;
			}
		} else {
			if (gyroActive) {
				return -3.5f + (gyroStrength * -1.5f);
			} else {
				return -3.5f;
			}
		}
	}

	@Override
	protected float getLayerDepth() {
		return -15.0f;
	}

	@Override
	protected float getJitter() {
		return 0.25f;
	}

	@Override
	protected float getSpeed() {
		return large ? 0.000105f : 7e-05f;
	}
}
