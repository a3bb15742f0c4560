/*
 * Launcher activity that gives the base WallpaperLauncherActivity this app's name, thumbnail,
 * version-history text, and the FloatingService component to offer as the wallpaper.
 */
package com.quatevo.wallpaper.floatingislands;

import android.content.ComponentName;

import com.quatevo.leengl.wallpaper.WallpaperLauncherActivity;

public class MainActivity extends WallpaperLauncherActivity {
    @Override
    protected String getAppName() {
        return this.getResources().getString(R.string.app_name);
    }

    @Override
    protected int getThumbnailResource() {
        return R.drawable.floating_thumb;
    }

    @Override
    protected int getVersionHistoryResource() {
        return R.string.version_history;
    }

    @Override
    protected ComponentName getWallpaperComponent() {
        return new ComponentName(this, FloatingService.class);
    }
}
