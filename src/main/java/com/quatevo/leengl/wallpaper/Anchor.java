/*
 * Four sides against which a quad can be placed next to another.
 */
package com.quatevo.leengl.wallpaper;

/**
 * Side of the anchor quad that LayoutScene.anchorQuadTo places a quad against.
 */
public enum Anchor {
	LeftOf,
	RightOf,
	TopOf,
	BottomOf
}
