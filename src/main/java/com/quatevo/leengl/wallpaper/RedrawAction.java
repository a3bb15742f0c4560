/*
 * Runs on the GL thread; it clears the renderer's reload-pending flag before calling onResume, and
 * does nothing when the view has no renderer.
 */
package com.quatevo.leengl.wallpaper;

/**
 * Queued on the GL thread when the wallpaper becomes visible. Applies settings changed while it was
 * hidden, then lets the renderer take up its resources again (onResume).
 */
class RedrawAction implements Runnable {
	final LeenSurfaceView view;

	RedrawAction(LeenSurfaceView view) {
		this.view = view;
	}

	public void run() {
		LeenRenderer renderer = view.getRenderer();
		if (null != renderer) {
			renderer.setReloadPending(false);
			renderer.onResume();
		}
	}
}
