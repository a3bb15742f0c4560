/*
 * Axis-aligned rectangle of four public float edges; width and height are signed, so swapped edges
 * give negative extents, e.g. top 1 and bottom 3 give height -2.
 */
package com.quatevo.leengl.math;

/**
 * Rectangle with y up, so top is above bottom.
 */
public class Area {
	public float left;
	public float top;
	public float right;
	public float bottom;

	public Area(float left, float top, float right, float bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	public Area(Area other) {
		this(other.left, other.top, other.right, other.bottom);
	}

	/**
	 * Vertical extent, top minus bottom.
	 */
	public float height() {
		return top - bottom;
	}

	/**
	 * Horizontal extent, right minus left.
	 */
	public float width() {
		return right - left;
	}
}
