/*
 * Callback through which a finished upload hands back its loading task together with the GL
 * texture name it produced.
 */
package com.quatevo.leengl.wallpaper;

/**
 * Receives a texture that TextureApplyAction has uploaded on the GL thread. The task's payload is
 * the one given to TextureManager.startLoad; setCancelled(true) on the task releases its bytes
 * from the load budget.
 */
public interface TextureLoadCallback {
	
	public abstract void onTextureLoaded(TextureLoadTask task, int textureId);

}
