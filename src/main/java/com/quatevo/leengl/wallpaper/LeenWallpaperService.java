package com.quatevo.leengl.wallpaper;

import android.service.wallpaper.WallpaperService;

/**
 * This is the class that you must inherit and implement to construct your wallpaper.
 */
public abstract class LeenWallpaperService extends WallpaperService {
	
	/**
	 * Create renderer instance for use by the wallpaper service
	 * @return renderer to use with wallpaper service
	 */
	public abstract LeenRenderer createRenderer();
	
	/**
	 * Get the current wallpaper mode setting
	 * @return wallpaper mode to use
	 */
	public abstract WallpaperMode getWallpaperMode();

	/* (non-Javadoc)
	 * @see android.service.wallpaper.WallpaperService#onCreateEngine()
	 */
	@Override
	public Engine onCreateEngine() {
		// createRenderer runs in each engine's onCreate, so every engine has its own view,
		// controller and renderer.
		return new LeenEngine(this);
	}

}
