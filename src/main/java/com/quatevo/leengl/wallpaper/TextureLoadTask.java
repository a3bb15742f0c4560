/*
 * Background thread that decodes one ETC1 texture from app assets and hands it to the GL thread.
 * The asset size counts against a byte budget shared through TextureManager. The thread blocks
 * while other loads are counted and this file would push the total to 5242880, and decoding is
 * retried up to five times on OutOfMemoryError. After it queues a TextureApplyAction with the
 * manager's receiver, its bytes stay counted until it is cancelled or the current view changes.
 * Then they are freed and waiting tasks are woken.
 */
package com.quatevo.leengl.wallpaper;

import android.content.res.AssetManager;
import android.opengl.ETC1Util;
import android.opengl.GLSurfaceView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class TextureLoadTask extends Thread {
	
	ETC1Util.ETC1Texture texture;
	
	final TextureManager manager;
	Object payload;
	
	private long fileSize;
	private String path;
	/**
	 * Volatile and also read and written under this task's monitor.
	 */
	private volatile boolean cancelled;
	
	public TextureLoadTask(TextureManager manager, String path, Object payload) {
		super();
		cancelled = false;
		this.manager = manager;
		this.path = path;
		this.payload = payload;
	}
	
	/**
	 * Uses available() on a fresh stream as the size; no asset manager or a failed open gives 0.
	 */
	private long readFileSize() {
		long size = 0;
		AssetManager mgr = TextureManager.getAssetManager();
		if(mgr != null) {
			try {
				InputStream inStream = mgr.open(path);
				long available = inStream.available();
				inStream.close();
				size = available;
			} catch(IOException ioe) {}
		}
		
		return size;
	}
	
	/**
	 * Ends the wait loop in run that follows queueing the apply action.
	 */
	synchronized final void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}
	
	// The list and the byte total are shared by all tasks, so they change under TextureManager.lock,
	// the lock that tasks wait on for the budget; freeing bytes wakes them.
	private void ensureLoadingList() {
		synchronized(TextureManager.lock) {
			if(TextureManager.loadingTasks == null) {
				TextureManager.loadingTasks = new ArrayList();
			}
		}
	}
	
	/**
	 * run calls this while already holding the lock; Java monitors are reentrant, so the check and
	 * the count happen as one step.
	 */
	private void registerLoad() {
		synchronized(TextureManager.lock) {
			TextureManager.loadedBytes += fileSize;
			TextureManager.loadingTasks.add(this);
		}
	}
	
	/**
	 * Every exit after registerLoad goes through here, so the budget shrinks and waiting tasks
	 * wake to check again.
	 */
	private void unregisterLoad() {
		synchronized(TextureManager.lock) {
			TextureManager.loadedBytes -= fileSize;
			TextureManager.loadingTasks.remove(this);
			TextureManager.lock.notifyAll();
		}
	}
	
	private synchronized boolean isCancelled() {
		return cancelled;
	}
	
	@Override
	public void run() {
		TextureLoadCallback loadCallback;
		LeenSurfaceView surfaceView;
		int hash;
		boolean loaded = false;
		int maxLoadAttempts = 5;
		
		ensureLoadingList();
		
		fileSize = readFileSize();
		// A zero size ends the task before anything is counted, so there is nothing to undo.
		if(fileSize == 0) return;
		
		synchronized(TextureManager.lock) {
			// While other counted bytes are there and would reach 5242880 with this file, the task
			// waits and checks again on each release; its bytes are counted before the lock is let go.
			while(TextureManager.loadedBytes > 0 && TextureManager.loadedBytes + fileSize >= 5242880L) {
				try {
					TextureManager.lock.wait();
				} catch(InterruptedException ie) {}
			}
			// Example: with 3000000 bytes counted, a 2500000-byte file waits, since 5500000 ≥
			// 5242880, while a 2000000-byte file registers.
			registerLoad();
		}
		
		surfaceView = TextureManager.getCurrentView();
		if(surfaceView == null || surfaceView.getContext() == null) {
			unregisterLoad();
			return;
		}
		
		int loadAttempt = 0;
		
		// loadAttempt is tested before it grows, giving five tries at most; only OutOfMemoryError
		// leads to another try, since an IOException ends the task.
		while(loadAttempt++ < maxLoadAttempts && !loaded) {
			try {
				surfaceView = TextureManager.getCurrentView();
				if(surfaceView == null) {
					unregisterLoad();
					return;
				}
				
				AssetManager mgr = TextureManager.getAssetManager();
				if(mgr == null) {
					unregisterLoad();
					return;
				}
				
				try {
					InputStream stream = mgr.open(path);
					try {
						texture = ETC1Util.createTexture(stream);
					} finally {
						stream.close();
					}
					loaded = true;
				} catch(IOException ioe) {
					unregisterLoad();
					synchronized(TextureManager.lock) {
						TextureManager.lock.notifyAll();
						return;
					}
				}
			} catch(OutOfMemoryError oome) {
				System.gc();
			}
		}
		
		// A failed decode or a missing receiver skips the hand-off and falls to the final release.
		loadCallback = manager.getReceiver();
		if(loaded && loadCallback != null) {
			surfaceView = TextureManager.getCurrentView();
			if(surfaceView == null) {
				unregisterLoad();
				
				synchronized(TextureManager.lock) {
					TextureManager.lock.notifyAll();
					return;
				}
			}
			
			// The hash marks the view that received the event; the loop ends when the current view
			// is gone or differs.
			hash = surfaceView.hashCode();
			surfaceView.queueEvent(new TextureApplyAction(this, loadCallback));
			
			// Polls every 100 ms; the file's bytes stay counted while the texture waits on the GL
			// thread, so other loads keep waiting against them.
			while(!isCancelled() && surfaceView != null && surfaceView.hashCode() == hash) {
				try {
					sleep(100L);
					surfaceView = TextureManager.getCurrentView();
				} catch(InterruptedException ie) {}
			}
				
			unregisterLoad();
			synchronized(TextureManager.lock) {
				TextureManager.lock.notifyAll();
				return;
			}
		}
		
		unregisterLoad();
		
		synchronized(TextureManager.lock) {
			TextureManager.lock.notifyAll();
			return;
		}
	}

}
