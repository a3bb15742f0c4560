/*
 * The same rectangle as Area, built only from four edges.
 */
package com.quatevo.leengl.math;

/**
 * Area given as left, top, right, bottom.
 */
public class Bounds extends Area {

	public Bounds(float left, float top, float right, float bottom) {
		super(left, top, right, bottom);
	}
}
