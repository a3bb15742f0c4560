/*
 * Clears the colour and depth buffers of the current GL surface; it must run on the GL thread,
 * where the context is current.
 */
package com.quatevo.leengl.wallpaper;

import android.opengl.GLES20;

/**
 * Queued on the GL thread when the wallpaper becomes visible. Clears the surface, so no stale frame
 * shows before the next draw.
 */
class ClearSurfaceAction implements Runnable {
	final LeenSurfaceView view;

	ClearSurfaceAction(LeenSurfaceView view) {
		this.view = view;
	}

	public void run() {
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
	}
}
