/*
 * Base GLSurfaceView renderer for the wallpaper. It holds weak references to the context, view and
 * gesture controller so it does not keep them alive. On each surface change it rebuilds the
 * viewport and a perspective projection. It also offers frame throttling and a way to open this
 * wallpaper's settings activity. Subclasses supply the clip planes, camera placement and reload
 * handling, and may override the no-op input and lifecycle hooks.
 */
package com.quatevo.leengl.wallpaper;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import com.quatevo.leengl.math.ScrollSlot;
import com.quatevo.leengl.input.GestureController;
import com.quatevo.leengl.input.GestureListener;
import com.quatevo.leengl.input.ScrollListener;
import com.quatevo.leengl.input.TouchTarget;

import java.lang.ref.WeakReference;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public abstract class LeenRenderer implements GLSurfaceView.Renderer, TouchTarget, GestureListener, ScrollListener {

    /**
     * Target milliseconds per frame; 0 until setFrameRate runs.
     */
    private int frameIntervalMs;

    private boolean frameLimited = false;

    /**
     * Set by stop and read through isRunning; nothing here clears it.
     */
    private boolean stopped = false;

    /**
     * Set by the engine in onCreate.
     */
    protected boolean preview = false;

    /**
     * Set by onSurfaceCreated; until then onSurfaceChanged skips setReloadPending.
     */
    protected boolean surfaceReady = false;

    protected float cameraPos = 0.0F;

    protected float[] viewMatrix = new float[16];

    protected float[] projectionMatrix = new float[16];
    
    /**
     * Null until the first onSurfaceChanged, then {0, 0, width, height}.
     */
    protected int[] viewport;

    private WeakReference viewRef;
    private WeakReference contextRef;
    private WeakReference controllerRef;

    public LeenRenderer(Context ctx) {
        contextRef = new WeakReference(ctx);
    }

    protected abstract float getNearPlane();
    
    protected abstract float getFarPlane();

    public abstract void setReloadPending(boolean force);
    
    public abstract void setCameraPos(float pos);

    @Override
    public void onSnap() {}

    @Override
    public void onTap(float x, float y) {}
    
    @Override
	public void onMultiTouch(int pairCount, float averageDistance, ScrollSlot center) {}
    
    protected void onPause() {}

    protected void onResume() {}

    /**
     * Does nothing once the context is collected or no settings activity is found.
     */
    protected void openWallpaperSettings() {
        Context ctx = getContext();
        if (ctx != null) {
            // This package's own wallpaper: the active one may be a static wallpaper (no info) or
            // another one.
            ComponentName settings = WallpaperShortcutActivity.getWallpaperSettings(ctx);
            if (settings == null) return;
            // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
            Intent intent = new Intent(Intent.ACTION_MAIN)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(settings);
            ctx.startActivity(intent);
        }
    }

    protected boolean hasSurfaceView() {
        return getSurfaceView() != null;
    }

    protected boolean isRunning() {
        return !stopped;
    }

    protected void setFrameLimited(boolean limited) {
        frameLimited = limited;
    }

    /**
     * Rounds to whole milliseconds: 60 fps gives 17, 30 fps gives 33.
     */
    protected void setFrameRate(int fps) {
        frameIntervalMs = Math.round(1000.0F / fps);
    }
    
    /**
     * Sleeps away the rest of the interval, in ms: with a 17 ms interval and a 5 ms frame it
     * sleeps 12. Frames longer than the interval, or an unlimited renderer, never sleep.
     */
    protected void throttleFrame(long frameStart, long frameEnd) {
    	if(frameLimited) {
    		long elapsed = frameEnd - frameStart;
    		if(elapsed < frameIntervalMs) {
    			try {
    				Thread.sleep(frameIntervalMs - elapsed);
    			} catch(InterruptedException ie) {}
    		}
    	}
    }
    
    public LeenSurfaceView getSurfaceView() {
        return viewRef == null ? null : (LeenSurfaceView) viewRef.get();
    }

    public Context getContext() {
        return contextRef == null ? null : (Context) contextRef.get();
    }

    public void setController(GestureController ctrl) {
        // Clearing only drops the old weak reference, not the controller.
        if(controllerRef != null) controllerRef.clear();
        controllerRef = new WeakReference(ctrl);
    }

    public void setSurfaceView(LeenSurfaceView view) {
        if(viewRef != null) viewRef.clear();
        viewRef = new WeakReference(view);
    }
    
    public GestureController getController() {
        return controllerRef == null ? null : (GestureController) controllerRef.get();
    }

    public void stop() {
        stopped = true;
    }

    @Override
    public void onSurfaceChanged(GL10 gl10, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        viewport = new int[] { 0, 0, width, height };
        // Aspect ratio sets the frustum's x range; 1080 x 1920 gives ratio 0.5625, so x spans
        // ±0.5625 and y ±1.
        float ratio = (float) width / (float) height;
        float near = getNearPlane();
        float far = getFarPlane();
        Matrix.frustumM(projectionMatrix, 0, -ratio, ratio, -1F, 1F, near, far);
        // Either branch passes the current cameraPos, so the camera is applied again after every
        // resize.
        if (cameraPos != 0.0F) setCameraPos(cameraPos);
        else setCameraPos(0.0F);
        if (surfaceReady) setReloadPending(false);
    }

    @Override
    public void onSurfaceCreated(GL10 gl10, EGLConfig ec) {
        surfaceReady = true;
    }

}
