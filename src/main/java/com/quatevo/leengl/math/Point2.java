/*
 * Plain pair of public floats, used for sizes such as BaseSprite's.
 */
package com.quatevo.leengl.math;

/**
 * Width and height pair, as x and y.
 */
public class Point2 {
	public float x;
	public float y;

	public Point2(float x, float y) {
		this.x = x;
		this.y = y;
	}
}
