/*
 * Draws every live entry of a LeafSpawner pool, keyed by dataKey, with one reused meteor quad.
 * That quad holds a colour and alpha texture pair for each meteor variant. For each entry with a
 * position, draw moves the camera to it, enables only that entry's texture pair and draws.
 * onPreDrawQuad then reads the same entry's angle through entryIndex. meteorIndex carries the
 * enabled pair from one entry to the next, so it can be switched off again.
 */
package com.quatevo.wallpaper.floatingislands.objects;

import com.quatevo.leengl.math.ScrollSlot;
import com.quatevo.leengl.wallpaper.BaseSprite;
import com.quatevo.leengl.wallpaper.LayoutScene;
import com.quatevo.leengl.wallpaper.LeenSurfaceView;
import com.quatevo.leengl.wallpaper.SceneBase;
import com.quatevo.wallpaper.sprites.SceneNode;
import com.quatevo.wallpaper.floatingislands.effects.LeafSpawner;

import java.lang.ref.WeakReference;

public class MeteorLayer extends LayoutScene {
	/**
	 * Variant whose texture pair is enabled at the moment. It starts at 0 while every pair is
	 * disabled, so the first disable call has no effect.
	 */
	private int meteorIndex;
	/**
	 * Pool entry being drawn. It is written by draw so that onPreDrawQuad can read it during
	 * super.draw.
	 */
	private int entryIndex;

	private WeakReference sceneRef;
	private String dataKey;

	public MeteorLayer(LeenSurfaceView leenSurfaceView, SceneBase sceneBase, int program, boolean large, String key,
			String texturePrefix, int meteorCount) {
		super(program);

		sceneRef = new WeakReference(sceneBase);
		this.dataKey = key;

		// set up the meteor sprite
		float size = large ? 12.0f : 7.0f;
		addQuad(leenSurfaceView, "meteor", size, size);
		setQuadPosition(getLastQuadName(), ScrollSlot.zero(), null);

		setDepth(-80.0f);

		// set up textures
		String[] textures = new String[meteorCount << 1];
		for (int i = 0; i < meteorCount; i++) {
			textures[i << 1] = texturePrefix + (i + 1) + ".pkm";
			textures[(i << 1) + 1] = texturePrefix + (i + 1) + "_alpha.pkm";
		}
		setQuadTextures(getLastQuadName(), textures);

		// Colour textures bind to unit 0 and alpha textures to unit 1. All pairs start disabled
		// until draw enables one.
		for (int i = 0; i < meteorCount; i++) {
			getSprite(getLastQuadName()).bindTexture(i << 1, 0);
			getSprite(getLastQuadName()).bindTexture((i << 1) + 1, 1);
			getSprite(getLastQuadName()).enableTexture(i << 1, false);
			getSprite(getLastQuadName()).enableTexture((i << 1) + 1, false);
		}
	}

	@Override
	protected BaseSprite createQuad(LeenSurfaceView leenSurfaceView, float width, float height) {
		return new MeteorSprite(leenSurfaceView, width, height);
	}

	@Override
	public void onFrame(long time, boolean skyChanged) {

	}

	@Override
	protected void onDrawQuad(String quadName) {

	}

	@Override
	public String getName() {
		return "Meteor";
	}

	@Override
	protected void onPreDrawQuad(String quadName) {
		SceneBase sceneBase = (SceneBase) sceneRef.get();
		if (sceneBase != null) {
			// entryIndex is set in draw() before super.draw(), so this reads the rotation of the
			// entry being drawn. NaN leaves the rotation unchanged.
			float rotation = LeafSpawner.getLeafAngle(dataKey, sceneBase, entryIndex);

			if (!Float.isNaN(rotation)) {
				getSprite(quadName).rotate(rotation);
			}
		}
	}

	@Override
	public BaseSprite getQuad(String quadName) {
		return getSprite(quadName);
	}

	@Override
	public void setName(String newName) {

	}

	/**
	 * The cast holds because createQuad builds the quad as a MeteorSprite, which is a SceneNode.
	 */
	public SceneNode getSprite(String quadName) {
		return (SceneNode) super.getQuad(quadName);
	}

	@Override
	public void draw() {
		SceneBase sceneBase = (SceneBase) sceneRef.get();
		if (sceneBase != null) {
			// get pool size
			int capacity = LeafSpawner.getCapacity(dataKey, sceneBase);

			for (int i = 0; i < capacity; i++) {
				this.entryIndex = i;

				// set offset and swap the texture set
				ScrollSlot leafPosition = LeafSpawner.getLeafPosition(dataKey, sceneBase, i);

				// An entry with no position is skipped and not drawn.
				if (leafPosition != null) {
					setCameraOffset(leafPosition.x, leafPosition.y);
					// The previous entry's pair is turned off before the new one is turned on, so
					// one pair at most is active. For example, going from variant 2 to 0 disables
					// 4 and 5, then enables 0 and 1.
					getSprite("meteor").enableTexture(meteorIndex << 1, false);
					getSprite("meteor").enableTexture((meteorIndex << 1) + 1, false);

					// The colour index is expected to be in 0..meteorCount-1, since texture pairs
					// exist only for those variants.
					meteorIndex = LeafSpawner.getLeafColorIndex(dataKey, sceneBase, i);
					getSprite("meteor").enableTexture(meteorIndex << 1, true);
					getSprite("meteor").enableTexture((meteorIndex << 1) + 1, true);

					// The single quad is drawn once for each live entry.
					super.draw();
				}
			}
		}
	}

	@Override
	public void reset() {
		// Guards the reference before clearing it, then runs the base reset.
		if (sceneRef != null) {
			sceneRef.clear();
		}

		super.reset();
	}
}
