/*
 * Works like the back layer, except that its texture depends on the language. The constructor
 * creates and places a 4-unit quad and binds its units, but gives it no texture. setLocale later
 * picks the asset pair by checking the asset folder, falling back to the English pair when the
 * language has none.
 */
package com.quatevo.wallpaper.utils;

import android.content.res.AssetManager;

import com.quatevo.leengl.math.ScrollSlot;
import com.quatevo.leengl.wallpaper.BaseSprite;
import com.quatevo.leengl.wallpaper.LayoutScene;
import com.quatevo.leengl.wallpaper.LeenSurfaceView;
import com.quatevo.wallpaper.sprites.SceneNode;

import java.io.IOException;

/**
 * Front layer of the notice NativeGL draws in place of the scene while the licence check refuses:
 * one square quad with the notice in the device's language, colour on texture unit 0 and its mask
 * on unit 1. It shows nothing until setLocale picks the language.
 */
public class SO2 extends LayoutScene {

	private static final String DEFAULT_LANGUAGE = "en";
	/**
	 * Kept so setLocale can check whether asset files exist.
	 */
	private AssetManager assets;

	/**
	 * At the depth of -5 the screen is 10 units high.
	 */
	public SO2(LeenSurfaceView view, int program) {
		super(program);
		this.assets = view.getContext().getAssets();
		// 4 units is 40% of the 10-unit screen height.
		addQuad(view, "main", 4f, 4f);
		setQuadPosition("main", ScrollSlot.zero(), null);
		setDepth(-5f);
		getSprite("main").bindTexture(0, 0);
		getSprite("main").bindTexture(1, 1);
	}

	/**
	 * The language is the locale's first two letters ("de_DE" gives de); en is shown when no
	 * notice exists for it.
	 */
	public void setLocale(String locale) {
		// Math.min keeps substring in range when the locale has fewer than two characters.
		String language = locale.substring(0, Math.min(2, locale.length()));
		// Only the colour file is checked; the mask path is built from the same language.
		if(!hasAsset("Notice/notice_" + language + ".pkm")) {
			language = DEFAULT_LANGUAGE;
		}
		setQuadTextures("main", "Notice/notice_" + language + ".pkm", "Notice/notice_" + language + "_alpha.pkm");
	}

	private boolean hasAsset(String path) {
		try {
			// Opening and closing at once is the whole check; the stream is never read.
			assets.open(path).close();
			return true;
		} catch (IOException missing) {
			return false;
		}
	}

	@Override
	protected BaseSprite createQuad(LeenSurfaceView view, float width, float height) {
		return new SceneNode(view, width, height);
	}

	@Override
	protected void onDrawQuad(String quadName) {}

	@Override
	public String getName() {
		return "SO2";
	}

	@Override
	public void setName(String name) {
		// The name is fixed and setLocale loads the textures, so this is ignored.
	}

	public void release() {
		clearQuads();
	}

	public SceneNode getSprite(String name) {
		// The cast holds because createQuad only ever makes SceneNodes.
		return (SceneNode)super.getQuad(name);
	}
}
