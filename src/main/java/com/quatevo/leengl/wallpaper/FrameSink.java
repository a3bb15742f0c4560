/*
 * Named receiver of frame callbacks that carry a time and a sky-changed flag.
 */
package com.quatevo.leengl.wallpaper;

public interface FrameSink {
	
	public abstract void onFrame(long time, boolean skyChanged);
	
	public String getName();

}
