/*
 * Tracks the GL view that texture loads target and hands out managers that start one loader thread
 * per texture. The view reference, asset lookup, byte total, task list and lock are static, so
 * every manager and task shares them. Each manager adds only a weak reference to its own callback
 * receiver.
 */
package com.quatevo.leengl.wallpaper;

import android.content.Context;
import android.content.res.AssetManager;
import android.opengl.GLSurfaceView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class TextureManager {
	/**
	 * Weak, so the view can be collected; loads then find no view and stop.
	 */
	private static WeakReference currentView;
	
	static volatile int loadedBytes;
	static ArrayList loadingTasks;
	static Object lock;
	private WeakReference receiverRef;
	
	static {
		loadedBytes = 0;
		lock = new Object();
	}
	
	/**
	 * Replaces the shared view when none is set or the hash differs. Each call returns a new
	 * manager with no receiver, so setReceiver must come before startLoad for loads to reach a
	 * callback.
	 */
	public synchronized static TextureManager forView(LeenSurfaceView newView) {
		LeenSurfaceView oldView = getCurrentView();
		
		if(oldView == null || oldView.hashCode() != newView.hashCode()) {
			if(currentView != null) currentView.clear();
			currentView = new WeakReference(newView);
		}
		
		return new TextureManager();
	}
	
	public synchronized static LeenSurfaceView getCurrentView() {
		return currentView == null ? null : (LeenSurfaceView)currentView.get();
	}
	
	public synchronized static Context getCurrentContext() {
		GLSurfaceView view = getCurrentView();
		return view == null ? null : view.getContext();
	}
	
	public synchronized static AssetManager getAssetManager() {
		Context ctx = getCurrentContext();
		return ctx == null ? null : ctx.getAssets();
	}
	
	public void setReceiver(TextureLoadCallback receiver) {
		if(receiverRef != null) receiverRef.clear();
		receiverRef = new WeakReference(receiver);
	}
	
	public synchronized TextureLoadCallback getReceiver() {
		return receiverRef == null ? null : (TextureLoadCallback)receiverRef.get();
	}
	
	/**
	 * Each call starts its own thread; the shared byte budget decides how many of them decode at
	 * once.
	 */
	public void startLoad(String path, Object payload) {
		(new TextureLoadTask(this, path, payload)).start();
	}
	
}
