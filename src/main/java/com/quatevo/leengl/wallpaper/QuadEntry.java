/*
 * Mutable record of one quad: its sprite, position and depth.
 */
package com.quatevo.leengl.wallpaper;

import com.quatevo.leengl.math.ScrollSlot;

final class QuadEntry {
	
	public BaseSprite sprite;
	public ScrollSlot position;
	public float depth;
	
	QuadEntry() {}

}
