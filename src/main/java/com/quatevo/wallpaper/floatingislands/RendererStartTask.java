/*
 * Runnable that FloatingRenderer.setReloadPending starts on a new thread; it runs the license
 * check with the renderer's RendererCallback as listener.
 */
package com.quatevo.wallpaper.floatingislands;

class RendererStartTask implements Runnable {
    final FloatingRenderer renderer;

    RendererStartTask(FloatingRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public void run() {
        this.renderer.resourceLoader.checkAccess(this.renderer.renderCallback);
    }
}
