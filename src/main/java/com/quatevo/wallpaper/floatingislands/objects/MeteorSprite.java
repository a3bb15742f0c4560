/*
 * A SceneNode that reports itself as loaded once its textures field is non-null.
 */
package com.quatevo.wallpaper.floatingislands.objects;

import com.quatevo.leengl.wallpaper.LeenSurfaceView;
import com.quatevo.wallpaper.sprites.SceneNode;

public class MeteorSprite extends SceneNode {
	public MeteorSprite(LeenSurfaceView view, float width, float height) {
		super(view, width, height);
	}

	@Override
	public boolean isLoaded() {
		return textures != null;
	}
}
