/*
 * Builds its single quad entirely in the constructor through the LayoutScene calls, with
 * createQuad making it a SceneNode. Drawing is left to LayoutScene, with no per-quad hook.
 */
package com.quatevo.wallpaper.utils;

import com.quatevo.leengl.math.ScrollSlot;
import com.quatevo.leengl.wallpaper.BaseSprite;
import com.quatevo.leengl.wallpaper.LayoutScene;
import com.quatevo.leengl.wallpaper.LeenSurfaceView;
import com.quatevo.wallpaper.sprites.SceneNode;

/**
 * Back layer of the notice NativeGL draws in place of the scene while the licence check refuses:
 * one square quad, colour on texture unit 0 and its mask on unit 1.
 */
public class SO1 extends LayoutScene {

	/**
	 * At the depth of -5 the screen is 10 units high; the 30-unit quad covers it at any aspect
	 * while the camera scrolls 2 units either way.
	 */
	public SO1(LeenSurfaceView view, int program) {
		super(program);
		addQuad(view, "main", 30f, 30f);
		// Placed at the origin.
		setQuadPosition("main", ScrollSlot.zero(), null);
		setDepth(-5f);
		setQuadTextures("main", "Notice/notice_back.pkm", "Notice/notice_back_alpha.pkm");
		// Unit 0 gets the colour file and unit 1 the mask, in the order passed to setQuadTextures.
		getSprite("main").bindTexture(0, 0);
		getSprite("main").bindTexture(1, 1);
	}

	@Override
	protected BaseSprite createQuad(LeenSurfaceView view, float width, float height) {
		return new SceneNode(view, width, height);
	}

	@Override
	protected void onDrawQuad(String quadName) {}

	@Override
	public String getName() {
		return "SO1";
	}

	@Override
	public void setName(String name) {
		// The name is fixed and the textures are loaded by the constructor, so this is ignored.
	}

	public void release() {
		// Clears the quads LayoutScene holds.
		clearQuads();
	}

	public SceneNode getSprite(String name) {
		// The cast holds because createQuad only ever makes SceneNodes.
		return (SceneNode)super.getQuad(name);
	}
}
