/*
 * Draws a single fountain sprite, tinted each frame with the sky colour and blended toward the
 * next key while the sky changes. Its vertical camera offset comes from resetHeight, and
 * raiseHeight lifts the fountain and any attached FloodingWater by the same amount. The water is
 * held weakly: attachWater sets it, and reset drops it before the base reset runs.
 */
package com.quatevo.wallpaper.floatingislands.objects;

import com.quatevo.leengl.math.ScrollSlot;
import com.quatevo.leengl.wallpaper.BaseSprite;
import com.quatevo.leengl.wallpaper.LayoutScene;
import com.quatevo.leengl.wallpaper.LeenSurfaceView;
import com.quatevo.wallpaper.floatingislands.effects.sky.SkyClock;
import com.quatevo.wallpaper.sprites.SceneNode;

import java.lang.ref.WeakReference;

public class Fountain extends LayoutScene {
	private float height;
	private float[] color = new float[3];
	private WeakReference waterRef = null;
	private boolean large = false;
	private boolean gyroActive = false;
	private float gyroStrength;
	
	public Fountain(LeenSurfaceView view, int program, boolean large, boolean gyroActive, float gyroStrength) {
		super(program);
		this.large = large;
		this.gyroActive = gyroActive;
		this.gyroStrength = gyroStrength;
		
		// The quad is square: 20 units when large, 12 when small.
		float size = large ? 20F : 12F;
		
		addQuad(view, "fountain", size, size);
		setQuadPosition(getLastQuadName(), ScrollSlot.zero(), null);
		setQuadTextures(getLastQuadName(), "Elements/fountain.pkm", "Elements/fountain_alpha.pkm");
		getSprite(getLastQuadName()).bindTexture(0, 0);
		getSprite(getLastQuadName()).bindTexture(1, 1);
		
		resetHeight();
		setDepth(-14.999F);
	}
	
	private void resetHeight() {
		if (large) {
			// With gyro active the fountain is lowered, e.g. gyroStrength 1 gives 2.8 when large and
			// -0.8 when small.
			height = gyroActive ? 3.8F + (gyroStrength * -1F) : 3.8F;
		} else {
			height = gyroActive ? 0.7F + (gyroStrength * -1.5F) : 0.7F;
		}
	}
	
	private void releaseWater() {
		// Clearing the reference and nulling the field means later raiseHeight calls see no water.
		if (waterRef != null) {
			waterRef.clear();
			waterRef = null;
		}
	}
	
	@Override
	protected BaseSprite createQuad(LeenSurfaceView view, float width, float height) {
		return new SceneNode(view, width, height);
	}
	
	@Override
	public void onFrame(long time, boolean skyChanged) {
		if (!SkyClock.currentKey().isBlending()) {
			System.arraycopy(SkyClock.currentColor(), 0, color, 0, 3);
		} else {
			float progress = SkyClock.progress(0L);
			float[] startColor = SkyClock.currentColor();
			float[] endColor = SkyClock.colorOf(SkyClock.currentKey().next());
			for (int i = 0; i < 3; i++) {
				color[i] = startColor[i] * (1F - progress) + endColor[i] * progress;
			}
		}
	}
	
	@Override
	protected void onDrawQuad(String name) {
		setUniformVec3("hueColor", color[0], color[1], color[2]);
		setUniform1f("opacity", 1F);
	}
	
	/**
	 * Height is rebuilt from its base before value is added, so each call replaces the last, e.g.
	 * raiseHeight(2) on a large fountain without gyro always gives 5.8.
	 */
	public void raiseHeight(float value) {
		resetHeight();
		height += value;
		// If the water has been collected or was never attached, only the fountain moves.
		FloodingWater water = waterRef == null ? null : (FloodingWater) waterRef.get();
		if (water != null) {
			water.raise(value);
		}
	}
	
	@Override
	public void draw() {
		// The horizontal offset is fixed at -0.6; only the height changes.
		setCameraOffset(-0.6F, height);
		super.draw();
	}
	
	@Override
	public BaseSprite getQuad(String name) {
		return getSprite(name);
	}
	
	public SceneNode getSprite(String name) {
		return (SceneNode) super.getQuad(name);
	}

	@Override
	public String getName() {
		return "Fountain";
	}

	@Override
	public void setName(String name) {
		// Do nothing
	}
	
	public void attachWater(FloodingWater water) {
		// Any earlier water reference is released first, so only the most recent water is raised.
		releaseWater();
		this.waterRef = new WeakReference(water);
	}
	
	@Override
	public void reset() {
		releaseWater();
		super.reset();
	}
}
