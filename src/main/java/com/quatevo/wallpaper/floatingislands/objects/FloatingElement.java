/*
 * Base for scenery that bobs up and down in place while taking the sky's tint. The constructor
 * asks the subclass for count, size, names, texture paths, offsets, depth, speed and jitter, lays
 * the quads out in a row, then picks a random start direction and speed. Each onFrame recomputes
 * the tint and moves positionY between centerY minus and plus jitter, reversing at each bound.
 * draw uses that value as the vertical camera offset, so onFrame must run for any movement to
 * show.
 */
package com.quatevo.wallpaper.floatingislands.objects;

import com.quatevo.leengl.math.RandomRange;
import com.quatevo.leengl.wallpaper.Anchor;
import com.quatevo.leengl.wallpaper.BaseSprite;
import com.quatevo.leengl.wallpaper.LayoutScene;
import com.quatevo.leengl.wallpaper.LeenSurfaceView;
import com.quatevo.wallpaper.floatingislands.effects.sky.SkyClock;
import com.quatevo.wallpaper.sprites.SceneNode;

public abstract class FloatingElement extends LayoutScene {
	protected boolean large;
	protected boolean gyroActive;
	protected float gyroStrength;
	
	private float centerY = 0F;
	private float offsetX = 0F;
	private float direction;
	private float speed;
	private long lastTime = 0;
	private float[] hueRgb = new float[3];
	private float jitter;
	private float positionY = 0F;
	
	/**
	 * The abstract getters run inside this constructor, before subclass field initialisers.
	 * Overrides may read large, gyroActive and gyroStrength, which are already set, but not fields
	 * of their own.
	 */
	public FloatingElement(LeenSurfaceView view, int program, boolean large, boolean gyroActive, float gyroStrength) {
		super(program);
		this.large = large;
		this.gyroActive = gyroActive;
		this.gyroStrength = gyroStrength;
		
		float size = getQuadSize();
		// getCount is called on every pass, so it must return the same value throughout
		// construction.
		for (int i = 0; i < getCount(); i++) {
			addQuad(view, getSpriteName(i), size, size);
			// Each quad is anchored to the right of the one added before it, giving a horizontal
			// row.
			anchorQuadTo(getLastQuadName(), Anchor.RightOf, getPreviousQuadName());
			setQuadTextures(getLastQuadName(), getSpritePaths(getLastQuadName()));
			getSprite(getLastQuadName()).bindTexture(0, 0);
			getSprite(getLastQuadName()).bindTexture(1, 1);
		}
		
		offsetX = getOffsetX();
		positionY = getCenterY();
		centerY = positionY;
		setDepth(getLayerDepth());
		direction = RandomRange.unit() >= 0.5F ? -1F : 1F;
		// Speed varies by up to a third either way, e.g. getSpeed 0.001 gives 0.00067 to 0.00133
		// per unit of time.
		speed = getSpeed() + (getSpeed() * RandomRange.between(-0.33F, 0.33F));
		jitter = getJitter();
	}

	protected abstract float getQuadSize();
	
	protected abstract int getCount();
	
	protected abstract float getOffsetX();
	
	protected abstract float getCenterY();
	
	protected abstract float getLayerDepth();
	
	protected abstract float getJitter();
	
	protected abstract float getSpeed();
	
	protected abstract String getSpriteName(int index);
	
	protected abstract String[] getSpritePaths(String spriteName);
	
	/**
	 * Returns the current animated vertical offset, not centerY.
	 */
	protected float getPosition() {
		return positionY;
	}
	
	@Override
	protected BaseSprite createQuad(LeenSurfaceView view, float width, float height) {
		return new SceneNode(view, width, height);
	}
	
	@Override
	public BaseSprite getQuad(String name) {
		return getSprite(name);
	}
	
	public SceneNode getSprite(String name) {
		return (SceneNode) super.getQuad(name);
	}

	@Override
	public void onFrame(long time, boolean skyChanged) {
		// Outside a blend the key's colour is copied; during one it is mixed linearly toward the
		// next key, e.g. progress 0.25 takes three quarters of the start colour and one quarter of
		// the end.
		if (!SkyClock.currentKey().isBlending()) {
			System.arraycopy(SkyClock.currentColor(), 0, hueRgb, 0, 3);
		} else {
			float progress = SkyClock.progress(0L);
			float[] startColor = SkyClock.currentColor();
			float[] endColor = SkyClock.colorOf(SkyClock.currentKey().next());
			for (int i = 0; i < 3; i++) {
				hueRgb[i] = startColor[i] * (1F - progress) + endColor[i] * progress;
			}
		}
		
		// The first frame only records the time, so its step moves nothing.
		if (lastTime == 0) {
			lastTime = time;
		}
		// E.g. speed 0.001, direction 1 and 16 time units elapsed raise positionY by 0.016.
		positionY += ((time - lastTime) * speed) * direction;
		// Overshoot is clamped to the bound before reversing, e.g. centerY 2 and jitter 0.5 turn
		// 2.6 into 2.5 heading down; each reversal also draws a new speed.
		if (positionY >= centerY + jitter) {
			positionY = centerY + jitter;
			direction = -direction;
			speed = getSpeed() + (getSpeed() * RandomRange.between(-0.33F, 0.33F));
		}
		if (positionY <= centerY - jitter) {
			positionY = centerY - jitter;
			direction = -direction;
			speed = getSpeed() + (getSpeed() * RandomRange.between(-0.33F, 0.33F));
		}
		lastTime = time;
	}
	
	@Override
	protected void onDrawQuad(String name) {
		setUniform1f("opacity", 1F);
		setUniformVec3("hueColor", hueRgb[0], hueRgb[1], hueRgb[2]);
	}
	
	@Override
	public void draw() {
		// The horizontal offset stays at getOffsetX(); only the vertical offset animates.
		setCameraOffset(offsetX, positionY);
		super.draw();
	}

	@Override
	public void setName(String name) {
		// Do nothing
	}
}
