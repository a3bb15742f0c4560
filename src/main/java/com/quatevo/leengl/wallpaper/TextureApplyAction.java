/*
 * Runs on the GL thread: creates a texture name, sets its sampling, uploads the task's ETC1 data
 * as level 0, drops the task's copy and passes the new id to the callback.
 */
package com.quatevo.leengl.wallpaper;

import android.opengl.ETC1Util;
import android.opengl.GLES20;

/**
 * Queued on the GL thread by TextureLoadTask. Uploads the loaded ETC1 texture into a new GL
 * texture and hands its id to the receiver.
 */
class TextureApplyAction implements Runnable {
	final TextureLoadTask task;
	final TextureLoadCallback callback;

	TextureApplyAction(TextureLoadTask task, TextureLoadCallback callback) {
		this.task = task;
		this.callback = callback;
	}

	public void run() {
		int[] ids = new int[1];
		GLES20.glGenTextures(1, ids, 0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[0]);
		// Plain linear filtering, because only level 0 is uploaded; a mipmap filter would leave
		// the texture incomplete.
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		// Edges clamp so that sampling at the quad's border does not wrap to the opposite side.
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		// Without ETC1 support the texture is decoded to RGB 565.
		ETC1Util.loadTexture(GLES20.GL_TEXTURE_2D, 0, 0, GLES20.GL_RGB, GLES20.GL_UNSIGNED_SHORT_5_6_5, task.texture);
		// The data now lives in GL; only its size stays counted until the task is cancelled.
		task.texture = null;
		callback.onTextureLoaded(task, ids[0]);
	}
}
