/*
 * Adds one thing to BaseSprite: texture 0 is bound at construction. Width and height go to
 * BaseSprite unchanged.
 */
package com.quatevo.wallpaper.sprites;

import com.quatevo.leengl.wallpaper.BaseSprite;
import com.quatevo.leengl.wallpaper.LeenSurfaceView;

/**
 * A quad drawn from one mask texture, bound to unit 0; its colour comes from the program's
 * uniforms.
 */
public class EffectSprite extends BaseSprite {

	public EffectSprite(LeenSurfaceView view, float width, float height) {
		super(view, width, height);
		bindTexture(0, 0);
	}

}
