/*
 * BaseSprite with a replaceable size: setSize keeps the given Point2 by reference, and draw shows
 * the old corners until updateQuadSize rebuilds both buffers.
 */
package com.quatevo.leengl.wallpaper;

import com.quatevo.leengl.math.Point2;

/**
 * A quad whose size can change after it is built. setSize only records the size; updateQuadSize
 * rebuilds the corners from it.
 */
public class MultiTextureSprite extends BaseSprite {

	public MultiTextureSprite(LeenSurfaceView view, float width, float height) {
		super(view, width, height);
	}

	public void setSize(Point2 size) {
		this.size = size;
	}

	public void updateQuadSize() {
		createBuffers();
	}

}
