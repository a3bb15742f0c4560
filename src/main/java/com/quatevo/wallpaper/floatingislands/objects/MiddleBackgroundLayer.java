/*
 * Draws two side-by-side background quads at depth -30. On each frame they are tinted from the sky
 * clock, with either the current key's colour or a blend toward the next key. The constructor adds
 * the quads without textures. setName loads the textures for a named variant, so it must run
 * before the quads have images. draw applies a fixed vertical camera offset, worked out once from
 * the size and gyro settings.
 */
package com.quatevo.wallpaper.floatingislands.objects;

import com.quatevo.leengl.wallpaper.Anchor;
import com.quatevo.leengl.wallpaper.BaseSprite;
import com.quatevo.leengl.wallpaper.LayoutScene;
import com.quatevo.leengl.wallpaper.LeenSurfaceView;
import com.quatevo.wallpaper.sprites.SceneNode;
import com.quatevo.wallpaper.floatingislands.effects.sky.SkyClock;

public class MiddleBackgroundLayer extends LayoutScene {
	/**
	 * Shared tint, filled by onFrame and sent as a uniform by onDrawQuad for each quad.
	 */
	private float[] hueColor = new float[3];
	/**
	 * Vertical camera offset used on every draw. It is set once in the constructor.
	 */
	private float yOffset = 0.0f;

	private boolean large;
	private boolean gyroActive;

	public MiddleBackgroundLayer(LeenSurfaceView mainView, int program, boolean large, boolean gyroActive, float gyroStrength) {
		super(program);

		this.large = large;
		this.gyroActive = gyroActive;

		// set up the sprite
		float quadSize = large ? 66.0f : 29.0f;

		for (int i = 0; i < 2; i++) {
			addQuad(mainView, Integer.toString(i + 1), quadSize, quadSize);
			anchorQuadTo(getLastQuadName(), Anchor.RightOf, getPreviousQuadName());
		}

		setDepth(-30.0f);

		// Without gyro, the offset is -21 (big) or -16 (small). With gyro active it is lowered
		// further by gyroStrength * 3 or * 6. For example, big with gyroStrength 1 gives -24.
		yOffset = gyroActive ? (large ? (-21.0f + (-3.0f * gyroStrength)) : (-16.0f + (-6.0f * gyroStrength))) : (large ? -21.0f : -16.0f);
	}

	@Override
	protected BaseSprite createQuad(LeenSurfaceView leenSurfaceView, float width, float height) {
		return new SceneNode(leenSurfaceView, width, height);
	}

	@Override
	public void onFrame(long time, boolean skyChanged) {
		// set the color blend
		if (!SkyClock.currentKey().isBlending()) {
			// solid color
			System.arraycopy(SkyClock.currentColor(), 0, hueColor, 0, 3);
		} else {
			// Example: blendFactor 0.5 with a current red of 1.0 and a next red of 0.4 gives 0.7.
			float blendFactor = SkyClock.progress(0);
			float[] startColor = SkyClock.currentColor();
			float[] endColor = SkyClock.colorOf(SkyClock.currentKey().next());

			for (int i = 0; i < 3; i++) {
				hueColor[i] = (startColor[i] * (1.0f - blendFactor) + endColor[i] * blendFactor);
			}
		}
	}

	@Override
	protected void onDrawQuad(String quadName) {
		setUniformVec3("hueColor", hueColor[0], hueColor[1], hueColor[2]);
	}

	@Override
	public String getName() {
		return "MiddleBackground";
	}

	@Override
	public BaseSprite getQuad(String quadName) {
		return getSprite(quadName);
	}

	@Override
	public void setName(String newName) {
		// The quads are reloaded before the new texture paths are set.
		reloadQuads();

		// With newName X, quad "1" loads Background/Middle/middle_X_p1.pkm and its _alpha file.
		String prefix = "Background/Middle/middle_" + newName + "_p";

		for (int i = 0; i < getQuadCount(); i++) {
			String quadName = getQuadNameAt(i);

			setQuadTextures(quadName, prefix + quadName + ".pkm", prefix + quadName + "_alpha.pkm");
			// Texture 0 (colour) and texture 1 (alpha) are bound to units 0 and 1.
			getSprite(quadName).bindTexture(0, 0);
			getSprite(quadName).bindTexture(1, 1);
		}
	}

	public SceneNode getSprite(String quadName) {
		return (SceneNode) super.getQuad(quadName);
	}

	@Override
	public void draw() {
		// The offset is reapplied on every draw before the base class draws the quads.
		setCameraOffset(0.0f, yOffset);
		super.draw();
	}
}
