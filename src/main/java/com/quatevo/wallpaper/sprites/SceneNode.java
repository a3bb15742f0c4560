/*
 * Adds helpers that edit state BaseSprite holds: the textureEnabled flags, the model matrix and
 * the texture-coordinate buffer.
 */
package com.quatevo.wallpaper.sprites;

import android.opengl.Matrix;

import com.quatevo.leengl.wallpaper.BaseSprite;
import com.quatevo.leengl.wallpaper.LeenSurfaceView;

/**
 * A scene quad whose textures can be switched on and off by index, and which can turn and mirror.
 * rotate and rotateAround act on the model matrix, so they hold until the next resetModelMatrix.
 */
public class SceneNode extends BaseSprite {

	public SceneNode(LeenSurfaceView view, float width, float height) {
		super(view, width, height);
	}

	/**
	 * A switched-off texture keeps its unit but is not bound when drawn.
	 */
	public synchronized void enableTexture(int textureIndex, boolean enabled) {
		// Makes room for the index before the flag is written.
		ensureSlot(textureIndex);
		textureEnabled[textureIndex] = enabled;
	}

	/**
	 * Turns the quad about its own centre, in degrees.
	 */
	public void rotate(float degrees) {
		// Turns about the z axis, so the quad turns in the screen plane.
		Matrix.rotateM(getModelMatrix(), 0, degrees, 0.0F, 0.0F, 1.0F);
	}

	/**
	 * Turns the quad about the point (x, y), given relative to its centre, in degrees.
	 */
	public void rotateAround(float x, float y, float degrees) {
		// Moves to the pivot, turns, then moves back, so the point (x, y) stays in place while the
		// quad turns around it.
		translate(x, y, 0.0F);
		rotate(degrees);
		translate(-x, -y, 0.0F);
	}

	/**
	 * Mirrors the texture left to right; a second call restores it.
	 */
	public void flipTexture() {
		// Four vertices with (u, v) pairs; even indices are u, and u becomes 1 − u, so 0.25
		// becomes 0.75 and a second call gives 0.25 again.
		for(int i = 0; i < 8; i += 2) {
			texCoordBuffer.put(i, 1.0F - texCoordBuffer.get(i));
		}
	}

}
