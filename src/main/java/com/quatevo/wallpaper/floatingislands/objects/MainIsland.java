/*
 * Moves a two-quad island through FloatingElement's floating motion. After each frame it passes
 * the island's vertical displacement from its rest centre to whichever Fountain or TreeScene is
 * attached. Attachments are held through weak references, and the setters keep at most one of
 * them. reset drops both references before the base reset runs.
 */
package com.quatevo.wallpaper.floatingislands.objects;

import com.quatevo.leengl.wallpaper.LeenSurfaceView;

import java.lang.ref.WeakReference;

public class MainIsland extends FloatingElement {
	/**
	 * At most one of these two references is non-null at a time. This is enforced by setFountain
	 * and setTree.
	 */
	private WeakReference fountainRef;
	private WeakReference treeRef;

	public MainIsland(LeenSurfaceView leenSurfaceView, int program, boolean large, boolean gyroActive, float gyroStrength) {
		super(leenSurfaceView, program, large, gyroActive, gyroStrength);
	}

	/**
	 * Clears the reference and nulls the field, so onFrame skips the fountain afterwards.
	 */
	private void clearFountain() {
		if (fountainRef != null) {
			fountainRef.clear();
			fountainRef = null;
		}
	}

	private void clearTree() {
		if (treeRef != null) {
			treeRef.clear();
			treeRef = null;
		}
	}

	@Override
	public void onFrame(long time, boolean skyChanged) {
		super.onFrame(time, skyChanged);

		// Displacement from the rest centre. For example, position -2.5 with centre -3 gives 0.5.
		float offsetY = getPosition() - getCenterY();

		Fountain fountain = fountainRef == null ? null : (Fountain) fountainRef.get();
		if (fountain != null) {
			// The fountain is raised by the same displacement as the island, so it moves with it.
			fountain.raiseHeight(offsetY);
		}

		TreeScene tree = treeRef == null ? null : (TreeScene) treeRef.get();
		if (tree != null) {
			tree.shiftVertical(offsetY);
		}
	}

	public void setFountain(Fountain fountain) {
		// Setting either one clears both, so only the newest attachment is kept.
		clearFountain();
		clearTree();

		this.fountainRef = new WeakReference(fountain);
	}

	/**
	 * Mirrors setFountain: it replaces any earlier attachment of either kind.
	 */
	public void setTree(TreeScene tree) {
		clearTree();
		clearFountain();

		this.treeRef = new WeakReference(tree);
	}

	@Override
	public String getName() {
		return "MainIsland";
	}

	@Override
	protected String getSpriteName(int quadIndex) {
		// Quad indexes 0 and 1 become the names "1" and "2".
		return Integer.toString(quadIndex + 1);
	}

	@Override
	protected String[] getSpritePaths(String quadname) {
		// For quad "1" the paths are Islands/main_island_p1.pkm and
		// Islands/main_island_p1_alpha.pkm.
		String prefix = "Islands/main_island_p" + quadname;
		return new String[] { prefix + ".pkm", prefix + "_alpha.pkm" };
	}

	@Override
	public void reset() {
		clearFountain();
		clearTree();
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
				// Large with gyro: gyroStrength 1 gives -3 - 1 = -4.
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
