/*
 * Contract for a scene: subclasses supply the single- and multi-texture GL programs, apply
 * preferences, prepare against the view in setup, tear down in destroy and draw in drawFrame. The
 * base holds no state; it only fixes these calls, which the surface code makes on a scene
 * instance.
 */
package com.quatevo.leengl.wallpaper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A whole wallpaper scene: builds its objects from the preferences, hands them the matrices and
 * draws them each frame. Effect tables (ScrollSequence, ParticleSystem, LeafSpawner) are keyed by
 * the scene instance.
 */
public abstract class SceneBase {
	
	public SceneBase() {}
	
	protected abstract int getSingleTexProgram(Context context);
	
	protected abstract int getMultiTexProgram(Context context);
	
	protected abstract void applyPreferences(SharedPreferences prefs, boolean force);
	
	protected abstract void setup(LeenSurfaceView view, boolean largeScreen);
	
	protected abstract void destroy(boolean releaseContext);
	
	/**
	 * Takes the pair in the order Drawable2.setMatrices does and hands it on unchanged.
	 */
	protected abstract void setMatrices(float[] viewMatrix, float[] projMatrix);
	
	/**
	 * False when nothing was drawn because the scene is not ready yet.
	 */
	public abstract boolean drawFrame();

}
