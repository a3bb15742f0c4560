/*
 * Draws a water sheet on a masked effect sprite. Its displacement uniform cycles over time, and
 * its tint follows the sky only at night, dusk and dawn. onFrame updates both values and
 * onDrawQuad sends them with full opacity. draw places the quad using offsets computed from the
 * size and gyro settings, and raise lets another object lift the water, always measured from those
 * base offsets.
 */
package com.quatevo.wallpaper.floatingislands.objects;

import com.quatevo.leengl.math.ScrollSlot;
import com.quatevo.leengl.wallpaper.BaseSprite;
import com.quatevo.leengl.wallpaper.LayoutScene;
import com.quatevo.leengl.wallpaper.LeenSurfaceView;
import com.quatevo.wallpaper.floatingislands.effects.sky.SkyClock;
import com.quatevo.wallpaper.floatingislands.effects.sky.SkyColorKey;
import com.quatevo.wallpaper.sprites.EffectSprite;

public class FloodingWater extends LayoutScene {
	private float offsetX;
	private float offsetY;
	/**
	 * This colour is used outside the tinted phases and as one end of the dusk and dawn blends.
	 */
	private float[] baseColor = new float[]{0.84F, 0.96F, 1F};
	private float[] currentColor = new float[3];
	private float displacement = 1F;
	private long lastTime = 0L;
	private boolean large = false;
	private boolean gyroActive = false;
	private float gyroStrength;
	
	
	public FloodingWater(LeenSurfaceView view, int program, boolean large, boolean gyroActive, float gyroStrength) {
		super(program);
		this.large = large;
		this.gyroActive = gyroActive;
		this.gyroStrength = gyroStrength;
		
		float width = large ? 5.4F : 3F;
		float height = large ? 6F : 3.4F;
		
		addQuad(view, "water", width, height);
		setQuadPosition(getLastQuadName(), ScrollSlot.zero(), null);
		setQuadTextures(getLastQuadName(), new String[]{"Elements/flooding_water_mask.pkm"});
		// Its depth of -14.998 is 0.001 away from the fountain's -14.999.
		setDepth(-14.998F);
		resetOffsets();
	}
	
	private void resetOffsets() {
		// The horizontal offset does not depend on the gyro.
		offsetX = large ? 0.55F : 0.10F;
		if (large) {
			// With gyro active the water is lowered by gyroStrength; large uses a factor of 1, e.g.
			// gyroStrength 1 gives 3, and small uses 1.51, e.g. gyroStrength 1 gives -0.58.
			offsetY = gyroActive ? gyroStrength * -1F + 4F : 4F;
		} else {
			offsetY = gyroActive ? gyroStrength * -1.51F + 0.93F : 0.93F;
		}
	}
	
	@Override
	protected BaseSprite createQuad(LeenSurfaceView view, float width, float height) {
		return new EffectSprite(view, width, height);
	}
	
	@Override
	public void onFrame(long time, boolean skyChanged) {
		if (lastTime == 0) {
			lastTime = time;
		}
		
		// Displacement drops by 0.0012 per time unit and wraps to 1 once it goes below 0, so one
		// cycle lasts about 834 units (1 / 0.0012).
		displacement = displacement - ((time - lastTime)) * 0.0012F;
		
		if (displacement < 0) { 
			displacement = 1.0F;
		}
		lastTime = time;
		
		// The water only takes on the sky tint at night, dusk and dawn
		if (SkyClock.currentKey().equals(SkyColorKey.NIGHT) || SkyClock.currentKey().equals(SkyColorKey.DUSK) || SkyClock.currentKey().equals(SkyColorKey.DAWN)) {
			if (!SkyClock.currentKey().isBlending()) {
				// Outside a blend the water takes the sky colour directly.
				System.arraycopy(SkyClock.currentColor(), 0, currentColor, 0, 3);
			} else {
				float[] fromColor = new float[3];
				float[] toColor = new float[3];
				// Dusk blends from the base colour toward the next key's (night) colour.
				if (SkyClock.currentKey().equals(SkyColorKey.DUSK)) {
					System.arraycopy(baseColor, 0, fromColor, 0, 3);
					System.arraycopy(SkyClock.colorOf(SkyClock.currentKey().next()), 0, toColor, 0, 3);
				}
				// Dawn blends from the current sky colour back to the base colour.
				if (SkyClock.currentKey().equals(SkyColorKey.DAWN)) {
					System.arraycopy(SkyClock.currentColor(), 0, fromColor, 0, 3);
					System.arraycopy(baseColor, 0, toColor, 0, 3);
				}
				
				// E.g. progress 0.5 at dawn gives the midpoint between the sky colour and
				// baseColor.
				float progress = SkyClock.progress(0L);
				for (int i = 0; i < 3; i++) {
					currentColor[i] = fromColor[i] * (1F - progress) + toColor[i] * progress;
				}
			}
		} else {
			System.arraycopy(baseColor, 0, currentColor, 0, 3);
		}
	}
	
	@Override
	protected void onDrawQuad(String name) {
		setUniformVec3("hueColor", currentColor[0], currentColor[1], currentColor[2]);
		setUniform1f("displacementFactor", displacement);
		setUniform1f("opacity", 1F);
	}
	
	public void raise(float value) {
		// The offsets are rebuilt first, so repeated calls don't stack, e.g. raise(1) then
		// raise(0.5) leaves offsetY at base + 0.5.
		resetOffsets();
		offsetY += value;
	}
	
	@Override
	public void draw() {
		setCameraOffset(offsetX, offsetY);
		super.draw();
	}

	@Override
	public String getName() {
		return "FloodingWater";
	}

	@Override
	public void setName(String name) {
		// Do nothing
	}
}
