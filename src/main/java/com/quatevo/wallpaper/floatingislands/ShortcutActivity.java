/*
 * Gives the base WallpaperShortcutActivity its icon and the app name as shortcut name, and names
 * this same activity class as the shortcut target.
 */
package com.quatevo.wallpaper.floatingislands;

import android.content.ComponentName;

import com.quatevo.leengl.wallpaper.WallpaperShortcutActivity;

public class ShortcutActivity extends WallpaperShortcutActivity {
    @Override
    protected int getIconResource() {
        return R.drawable.ic_launcher;
    }

    @Override
    protected ComponentName getShortcutTarget() {
        return new ComponentName(this, ShortcutActivity.class);
    }

    @Override
    protected String getShortcutName() {
        return this.getString(R.string.app_name);
    }
}
