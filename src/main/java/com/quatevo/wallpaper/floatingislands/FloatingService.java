/*
 * Wallpaper service that gives the framework a FloatingRenderer and chooses the scrolling mode
 * from the "scrolling_mode" preference. Location and orientation helpers start after
 * super.onCreate and are shut down before super.onDestroy.
 */
package com.quatevo.wallpaper.floatingislands;

import android.preference.PreferenceManager;

import com.quatevo.leengl.input.OrientationSensor;
import com.quatevo.leengl.solar.LocationThread;
import com.quatevo.leengl.wallpaper.LeenRenderer;
import com.quatevo.leengl.wallpaper.LeenWallpaperService;
import com.quatevo.leengl.wallpaper.WallpaperMode;

public class FloatingService extends LeenWallpaperService {
    @Override
    public LeenRenderer createRenderer() {
        return new FloatingRenderer(this);
    }

    @Override
    public WallpaperMode getWallpaperMode() {
        String mode = PreferenceManager.getDefaultSharedPreferences(this).getString("scrolling_mode", "auto");
        // "builtin" maps to Launcher and "custom" to Custom; anything else, including the default
        // "auto", gives Auto.
        return mode.equals("builtin")?WallpaperMode.Launcher:(mode.equals("custom")?WallpaperMode.Custom:WallpaperMode.Auto);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LocationThread.setContext(this);
        OrientationSensor.start(this);
    }

    @Override
    public void onDestroy() {
        LocationThread.stopLocating();
        OrientationSensor.release();
        super.onDestroy();
    }
}
