/*
 * Names the ways the wallpaper's horizontal scrolling is driven.
 */
package com.quatevo.leengl.wallpaper;

/**
 * Scrolling mode: Auto follows the launcher's offsets only once it pages, Launcher always follows
 * them, Custom scrolls by the wallpaper's own gestures.
 */
public enum WallpaperMode {
	Auto,
	Launcher,
	Custom
}
