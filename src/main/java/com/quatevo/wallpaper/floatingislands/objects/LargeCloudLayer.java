/*
 * Draws a pair of cloud quads, tints them on each frame from the sky clock, and shifts them by a
 * scroll slot at draw time. onFrame computes the tint into hueColor. While a scale animation runs,
 * onFrame also resizes and re-anchors the quads and sets needsRefresh. draw then applies the
 * pending size update before it reads the slot and draws. Both quads share hueColor, which
 * onDrawQuad sends as a uniform together with a fixed opacity.
 */
package com.quatevo.wallpaper.floatingislands.objects;

import com.quatevo.leengl.math.Point2;
import com.quatevo.leengl.math.ScrollSlot;
import com.quatevo.leengl.solar.ScrollSequence;
import com.quatevo.leengl.wallpaper.Anchor;
import com.quatevo.leengl.wallpaper.BaseSprite;
import com.quatevo.leengl.wallpaper.LayoutScene;
import com.quatevo.leengl.wallpaper.LeenSurfaceView;
import com.quatevo.leengl.wallpaper.MultiTextureSprite;
import com.quatevo.leengl.wallpaper.SceneBase;
import com.quatevo.wallpaper.floatingislands.effects.sky.SkyClock;
import com.quatevo.wallpaper.floatingislands.effects.sky.SkyColorKey;

import java.lang.ref.WeakReference;
import java.util.Arrays;

/**
 * Two side-by-side cloud quads. Their tint follows the sky clock, and their scroll offset comes
 * from a ScrollSequence slot looked up by the sequenceName field.
 */
public class LargeCloudLayer extends LayoutScene {
	/**
	 * Tint shared by both quads. It is refilled on every onFrame call and read by onDrawQuad.
	 */
	private float[] hueColor = new float[3];

	/**
	 * Current size multiplier. While animating is set, it moves toward targetScale by growthRate
	 * per unit of elapsed frame time.
	 */
	private float scale;
	private float targetScale;
	private float growthRate;
	private boolean animating;

	/**
	 * Edge length of each quad before scale is applied: 80 when large, 48 otherwise.
	 */
	private float size;
	private WeakReference sceneRef;
	private String sequenceName;
	private int index;

	private long currentTime;
	private long lastTime;
	/**
	 * Set by onFrame after a resize so that draw recomputes the quad geometry once, then clears
	 * it.
	 */
	private boolean needsRefresh;

	public LargeCloudLayer(LeenSurfaceView leenSurfaceView, SceneBase sceneBase, int program, boolean large, int cloudIndex,
			String sequenceName) {
		super(program);

		this.scale = 1.0f;
		this.animating = false;
		this.needsRefresh = false;
		this.lastTime = 0l;

		this.sceneRef = new WeakReference(sceneBase);
		this.index = cloudIndex;
		this.sequenceName = sequenceName;
		this.size = large ? 80.0f : 48.0f;

		// create sprite
		String texturePrefix = "Clouds/large_cloud" + index + "_p";
		// The quads are named "1" and "2". With cloudIndex 2, the first quad loads
		// Clouds/large_cloud2_p1.pkm and Clouds/large_cloud2_p1_alpha.pkm. Each new quad is
		// anchored to the right of the one added before it.
		for (int i = 0; i < 2; i++) {
			addQuad(leenSurfaceView, Integer.toString(i + 1), size, size);
			anchorQuadTo(getLastQuadName(), Anchor.RightOf, getPreviousQuadName());

			setQuadTextures(getLastQuadName(), texturePrefix + getLastQuadName() + ".pkm", texturePrefix + getLastQuadName()
					+ "_alpha.pkm");
			// Texture 0 (colour) and texture 1 (alpha) are bound to units 0 and 1.
			getSprite(getLastQuadName()).bindTexture(0, 0);
			getSprite(getLastQuadName()).bindTexture(1, 1);
		}

		// depth
		setDepth(-50.0f - (index / 100.0f) * 2.0f);
	}

	@Override
	protected BaseSprite createQuad(LeenSurfaceView leenSurfaceView, float width, float height) {
		return new MultiTextureSprite(leenSurfaceView, width, height);
	}

	@Override
	public void onFrame(long time, boolean skyChanged) {
		this.currentTime = time;
		// A lastTime of zero marks the first frame, so the first elapsed time is zero rather than
		// the whole clock value.
		if (this.lastTime == 0l) {
			this.lastTime = time;
		}

		if (this.animating) {
			// Scale grows linearly with elapsed time. For example, growthRate 0.001 over 16 time
			// units adds 0.016.
			scale += ((currentTime - lastTime) * growthRate);

			// An overshoot in either direction is clamped to targetScale, and reaching it ends the
			// animation.
			if ((growthRate > 0 && scale >= targetScale) || (growthRate < 0 && scale <= targetScale)) {
				scale = targetScale;
				this.animating = false;
			}

			String previousAnchor = null;
			// Every quad is resized and re-anchored in order, with null as the anchor for the
			// first, so the pair stays edge to edge at the new size.
			for (int i = 0; i < getQuadCount(); i++) {
				String name = getQuadNameAt(i);
				getSprite(name).setSize(new Point2(size * scale, size * scale));
				anchorQuadTo(name, Anchor.RightOf, previousAnchor);
				previousAnchor = name;
			}

			this.needsRefresh = true;
		}

		// set the color blend
		if (SkyClock.currentKey().isBlending()) {
			// Only DUSK and DAWN tint while blending; every other blending key stays
			// white. DUSK fades from white to the next key's colour; DAWN fades from
			// the current sky colour to white.
			if (SkyClock.currentKey().equals(SkyColorKey.DUSK) || SkyClock.currentKey().equals(SkyColorKey.DAWN)) {
				// Example: for DUSK with blendFactor 0.25 and a next-key red of 0.2, red becomes 1
				// * 0.75 + 0.2 * 0.25 = 0.8.
				float blendFactor = SkyClock.progress(0);
				float[] startColor = SkyClock.currentColor();
				float[] endColor = new float[] { 1, 1, 1 };

				if (SkyClock.currentKey().equals(SkyColorKey.DUSK)) {
					startColor = new float[] { 1, 1, 1 };
					endColor = SkyClock.colorOf(SkyClock.currentKey().next());
				}

				for (int i = 0; i < 3; i++) {
					hueColor[i] = (startColor[i] * (1.0f - blendFactor) + endColor[i] * blendFactor);
				}
			} else {
				Arrays.fill(hueColor, 1.0f);
			}
		} else {
			// solid color
			if (SkyClock.currentKey().equals(SkyColorKey.NIGHT)) {
				// use the current sky color
				System.arraycopy(SkyClock.currentColor(), 0, hueColor, 0, 3);
			} else {
				// neutral color
				Arrays.fill(hueColor, 1.0f);
			}
		}

		// Stored last so that the next frame measures its elapsed time from this one.
		lastTime = time;
	}

	@Override
	protected void onDrawQuad(String quadName) {
		setUniformVec3("hueColor", hueColor[0], hueColor[1], hueColor[2]);
		// Every quad is drawn with the shared tint at a fixed opacity of 0.75.
		setUniform1f("opacity", 0.75f);
	}

	@Override
	public String getName() {
		return "LargeCloud" + index;
	}

	@Override
	protected void onPreDrawQuad(String quadName) {

	}

	@Override
	public BaseSprite getQuad(String quadName) {
		return getSprite(quadName);
	}

	@Override
	public void setName(String newName) {

	}

	/**
	 * The cast holds because createQuad builds every quad as a MultiTextureSprite.
	 */
	public MultiTextureSprite getSprite(String quadName) {
		return (MultiTextureSprite) super.getQuad(quadName);
	}

	@Override
	public void draw() {
		// update sizes if needed
		if (this.needsRefresh) {
			// Size changes from onFrame are applied here, once per resize.
			for (int i = 0; i < getQuadCount(); i++) {
				getSprite(getQuadNameAt(i)).updateQuadSize();
			}
			this.needsRefresh = false;
		}

		// set offset
		ScrollSlot slot = ScrollSequence.getSlot(sequenceName, (SceneBase) sceneRef.get(), index - 1);
		// The slot index is index - 1, so cloudIndex 1 reads slot 0 of the named sequence.
		setCameraOffset(slot.x, slot.y);

		// draw
		super.draw();
	}

	@Override
	public void reset() {
		// Drops the scene reference before the base reset runs.
		sceneRef.clear();
		super.reset();
	}
}
