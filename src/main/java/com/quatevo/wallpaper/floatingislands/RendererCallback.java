/*
 * Turns license results into GL-thread events on the renderer's surface view: a positive result
 * queues GLResumeTask, while negative results and errors both queue GLPauseTask.
 */
package com.quatevo.wallpaper.floatingislands;

import com.quatevo.leengl.wallpaper.LeenSurfaceView;
import com.quatevo.wallpaper.licensing.LicenseListener;

public class RendererCallback implements LicenseListener {
    final FloatingRenderer renderer;

    protected RendererCallback(FloatingRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public void onLicensed() {
        LeenSurfaceView surfaceView = this.renderer.getSurfaceView();
        // The event is dropped when there is no surface view or it has no renderer yet, so a
        // result that arrives that early changes nothing.
        if(surfaceView != null && surfaceView.getRendererSet()) {
            surfaceView.queueEvent(new GLResumeTask());
        }

    }

    @Override
    public void onNotLicensed() {
        LeenSurfaceView surfaceView = this.renderer.getSurfaceView();
        if(surfaceView != null && surfaceView.getRendererSet()) {
            surfaceView.queueEvent(new GLPauseTask());
        }

    }

    @Override
    public void onError() {
        this.onNotLicensed();
    }
}
