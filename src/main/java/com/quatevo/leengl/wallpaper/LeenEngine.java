/*
 * Wallpaper engine that owns a GL view rendering into the wallpaper surface, a gesture controller
 * and the renderer made by the service, and wires the controller's scroll, touch and gesture
 * events to the renderer. Launcher offsets and the service's mode decide when scrolling follows
 * the launcher. While that is active, outside preview the controller's own scrolling is locked and
 * offsets drive its scroll progress. Visibility switches between continuous and on-demand
 * rendering and queues work on the GL thread. Surface destruction waits for a queued release
 * before pausing the view.
 */
package com.quatevo.leengl.wallpaper;

import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.quatevo.leengl.input.GestureController;

public class LeenEngine extends WallpaperService.Engine implements SurfaceHolder.Callback {
	
	final LeenWallpaperService service;
	
	/**
	 * Set in onCreate and cleared in onDestroy.
	 */
	LeenSurfaceView surfaceView = null;
	private GestureController controller = null;
	
	/**
	 * True while launcher offsets drive the scroll.
	 */
	private boolean autoScrollActive = false;
	/**
	 * Stays Auto until the first visibility change reads the service's mode.
	 */
	private WallpaperMode mode = WallpaperMode.Auto;
	
	public LeenEngine(LeenWallpaperService service) {
		// Engine is an inner class of WallpaperService, so its constructor needs the service as
		// the enclosing instance.
		service.super();
		this.service = service;
	}
	
	/**
	 * In preview the lock is left as it is; onCreate unlocks it there.
	 */
	private void setActive(boolean active) {
		autoScrollActive = active;
		if(controller != null && !isPreview()) {
			controller.setScrollLocked(active);
		}
	}
	
	/**
	 * wait gives up this monitor and returns on wakeUp, after 3000 ms, or on an interrupt, which
	 * is swallowed.
	 */
	private synchronized void waitForRelease() {
		try {
			wait(3000L);
		} catch(InterruptedException ie) {}
	}
	
	/**
	 * Wakes the wait in surfaceDestroyed; the caller must hold this monitor, which synchronized
	 * provides.
	 */
	final synchronized void wakeUp() {
		notify();
	}
	
	/* (non-Javadoc)
	 * @see android.service.wallpaper.WallpaperService.Engine#onCreate(android.view.SurfaceHolder)
	 */
	@Override
	public void onCreate(SurfaceHolder holder) {
		super.onCreate(holder);
		holder.addCallback(this);
		
		// The view gets the engine so that its getHolder returns the wallpaper's surface holder.
		surfaceView = new LeenSurfaceView(this, service);
		controller = new GestureController(surfaceView);
		if(isPreview()) {
			controller.setScrollLocked(false);
		}
		
		LeenRenderer render = service.createRenderer();
		render.preview = isPreview();
		render.setSurfaceView(surfaceView);
		render.setController(controller);
		controller.setScrollListener(render);
		controller.setTouchTarget(render);
		controller.setGestureListener(render);
		
		// GLSurfaceView accepts the client version and config chooser only before setRenderer:
		// RGBA 8 bits each, a 16-bit depth buffer and no stencil.
		surfaceView.setEGLContextClientVersion(2);
		surfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		surfaceView.setRenderer(render);
		
		// Without this, onTouchEvent is not called.
		this.setTouchEventsEnabled(true);
	}
	
	/* (non-Javadoc)
	 * @see android.service.wallpaper.WallpaperService.Engine#onDestroy()
	 */
	@Override
	public void onDestroy() {
		SurfaceHolder holder = getSurfaceHolder();
		if(holder != null) {
			holder.removeCallback(this);
		}
		
		if(surfaceView != null) {
			surfaceView.release();
			surfaceView = null;
		}
		
		super.onDestroy();
	}
	
	/* (non-Javadoc)
	 * @see android.service.wallpaper.WallpaperService.Engine#onOffsetsChanged(float, float, float, float, int, int)
	 */
	@Override
	public void onOffsetsChanged(float xOff, float yOff, float xStep, float yStep, 
			int xPixels, int yPixels) {
		// Offsets that arrive before onCreate has made the controller are dropped, including the
		// super call.
		if(controller != null) {
			switch(mode) {
			case Launcher:
				setActive(true);
				break;
			case Custom:
				setActive(false);
				break;
			case Auto:
				// Auto turns on once xOff is neither about 0 nor about 0.5 and xStep lies strictly
				// between 0 and 1; xOff 0.25 with xStep 0.25 turns it on. It then stays on until
				// the next visibility change resets it.
				if(!autoScrollActive && Math.abs(xOff) > 1E-4F && Math.abs(xOff - 0.5F) > 1E-4F && 
						xStep > 0.0F && xStep < 1.0F) {
					setActive(true);
				}
			}
			
			if(!isPreview() && autoScrollActive) {
				controller.setScrollProgress(xOff, xStep);
			}
			
			super.onOffsetsChanged(xOff, yOff, xStep, yStep, xPixels, yPixels);
		}
	}
	
	/* (non-Javadoc)
	 * @see android.service.wallpaper.WallpaperService.Engine#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public void onTouchEvent(MotionEvent ev) {
		if(controller != null) {
			controller.handleTouch(ev);
		}
		
		super.onTouchEvent(ev);
	}
	
	/* (non-Javadoc)
	 * @see android.service.wallpaper.WallpaperService.Engine#onVisibilityChanged(boolean)
	 */
	@Override
	public void onVisibilityChanged(boolean visible) {
		super.onVisibilityChanged(visible);
		
		// Nothing happens until setRenderer has run on the view.
		if(surfaceView == null || !surfaceView.getRendererSet()) {
			return;
		}
		
		if(visible) {
			// Each time the wallpaper shows, activation is reset and the mode read again; in Auto
			// it stays off until offsets qualify.
			setActive(false);
			mode = service.getWallpaperMode();
			if(mode == WallpaperMode.Launcher) {
				setActive(true);
			}
			
			if(mode == WallpaperMode.Custom) {
				setActive(false);
			}
			
			surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
			surfaceView.queueRedraw();
			surfaceView.queueClearSurface();
		} else {
			// Pause is queued on the GL thread before rendering drops to on-demand.
			surfaceView.queuePause();
			surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		}
	}
	
	/* (non-Javadoc)
	 * @see android.view.SurfaceHolder.Callback#surfaceChanged(android.view.SurfaceHolder, int, int, int)
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		surfaceView.surfaceChanged(holder, format, width, height);
	}
	
	/* (non-Javadoc)
	 * @see android.view.SurfaceHolder.Callback#surfaceCreated(android.view.SurfaceHolder)
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The GL view renders into this engine's surface, so it gets the surface callbacks from here.
		surfaceView.surfaceCreated(holder);
	}
	
	/* (non-Javadoc)
	 * @see android.view.SurfaceHolder.Callback#surfaceDestroyed(android.view.SurfaceHolder)
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if(surfaceView != null) {
			// Release runs on the GL thread before onPause stops it. The wait ends on wakeUp or
			// after 3000 ms at most; the lock is held from the queueing on, so wakeUp cannot come
			// before the wait.
			synchronized(this) {
				surfaceView.queueEvent(new ReleaseAction(this));
				waitForRelease();
			}
			surfaceView.onPause();
			surfaceView.surfaceDestroyed(holder);
		}
	}

}
