/*
 * Runs on the GL thread and forwards the pause to the view's renderer, doing nothing while the
 * view has none.
 */
package com.quatevo.leengl.wallpaper;

/**
 * Queued on the GL thread when the wallpaper is hidden. Lets the renderer pause
 * (onPause), e.g. stop its sensors.
 */
class PauseAction implements Runnable {
	final LeenSurfaceView view;

	PauseAction(LeenSurfaceView view) {
		this.view = view;
	}

	public void run() {
		LeenRenderer renderer = view.getRenderer();
		if (null != renderer) {
			renderer.onPause();
		}
	}
}
