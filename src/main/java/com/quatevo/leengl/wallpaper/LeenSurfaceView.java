package com.quatevo.leengl.wallpaper;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

import java.lang.ref.WeakReference;

/**
 * GLSurfaceView that renders into the wallpaper engine's surface instead of a window of its own.
 */
public class LeenSurfaceView extends GLSurfaceView {

	final LeenEngine engine;
	
	private WeakReference rendererRef = null;
	private boolean rendererSet = false;
	
	public LeenSurfaceView(LeenEngine engine, Context ctx) {
		super(ctx);
		this.engine = engine;
	}
	
	final LeenRenderer getRenderer() {
		return rendererRef == null ? null : (LeenRenderer)rendererRef.get();
	}
	
	public void release() {
		if(rendererSet) {
			this.onPause();
			// Detaching ends the GL thread. It is skipped when no renderer started one.
			super.onDetachedFromWindow();
		}
	}
	
	public void queueClearSurface() {
		this.queueEvent(new ClearSurfaceAction(this));
	}
	
	public void queuePause() {
		this.queueEvent(new PauseAction(this));
	}
	
	public void queueRedraw() {
		this.queueEvent(new RedrawAction(this));
	}
	
	/* (non-Javadoc)
	 * @see android.opengl.GLSurfaceView#getHolder()
	 */
	@Override
	public SurfaceHolder getHolder() {
		// Returning the engine's holder makes GL draw onto the wallpaper surface. GLSurfaceView's
		// constructor calls this before engine is set, and gets the view's own holder then.
		return engine == null ? super.getHolder() : engine.getSurfaceHolder();
	}
	
	public boolean getRendererSet() {
		return rendererSet;
	}
	
	/* (non-Javadoc)
	 * @see android.opengl.GLSurfaceView#setRenderer(android.opengl.GLSurfaceView.Renderer)
	 */
	@Override
	public void setRenderer(Renderer rend) {
		super.setRenderer(rend);
		if(rend != null) {
			rendererSet = true;
			rendererRef = new WeakReference((LeenRenderer)rend);
		}
	}
	
}
