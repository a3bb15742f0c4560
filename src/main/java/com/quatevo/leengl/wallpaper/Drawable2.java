/*
 * Contract for a drawable layer: drawing, depth, reset, naming, readiness and enabled checks, and
 * taking view and projection matrices.
 */
package com.quatevo.leengl.wallpaper;

public interface Drawable2 {
	
	public abstract void draw();
	
	public abstract float getDepth();
	
	public abstract void reset();
	
	public abstract String getName();
	
	public abstract void setName(String name);
	
	public abstract boolean isReady();
	
	public abstract boolean isEnabled();
	
	public abstract void setMatrices(float[] viewMatrix, float[] projMatrix);

}
