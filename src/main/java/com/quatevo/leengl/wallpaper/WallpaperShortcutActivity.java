/*
 * Chooses its role by the intent action. A create-shortcut request gets the shortcut back as the
 * activity result. Any other launch looks up the settings activity declared by this package's
 * wallpaper service and starts it. Either way the activity finishes at once and shows no UI of its
 * own.
 */
package com.quatevo.leengl.wallpaper;

import android.app.Activity;
import android.app.WallpaperInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.service.wallpaper.WallpaperService;

import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * Answers a create-shortcut request with a shortcut to getShortcutTarget(). Opened in any other
 * way (from that shortcut) it opens the settings activity of this package's live wallpaper.
 */
public abstract class WallpaperShortcutActivity extends Activity {

	protected abstract int getIconResource();

	/**
	 * The activity the shortcut starts.
	 */
	protected abstract ComponentName getShortcutTarget();

	protected abstract String getShortcutName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (Intent.ACTION_CREATE_SHORTCUT.equals(getIntent().getAction())) {
			Intent shortcut = new Intent(Intent.ACTION_MAIN);
			shortcut.setComponent(getShortcutTarget());

			Intent result = new Intent();
			result.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcut);
			result.putExtra(Intent.EXTRA_SHORTCUT_NAME, getShortcutName());
			// The icon is passed as a resource reference from this package, so the launcher loads
			// it itself.
			result.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(this, getIconResource()));
			setResult(RESULT_OK, result);
		} else {
			ComponentName settings = getWallpaperSettings(this);
			// When no service declares a settings activity, the activity just finishes without
			// starting anything.
			if (settings != null)
				startActivity(new Intent().setComponent(settings));
		}
		finish();
	}

	/**
	 * The settings activity named in the meta-data of this package's wallpaper service, or null
	 * when there is none.
	 */
	static ComponentName getWallpaperSettings(Context ctx) {
		// Limiting the query to this package keeps other installed wallpapers out of the results.
		Intent service = new Intent(WallpaperService.SERVICE_INTERFACE).setPackage(ctx.getPackageName());
		for (ResolveInfo info : ctx.getPackageManager().queryIntentServices(service, PackageManager.GET_META_DATA)) {
			try {
				// WallpaperInfo parses the service's wallpaper meta-data; the first service that
				// names a settings activity wins.
				String settings = new WallpaperInfo(ctx, info).getSettingsActivity();
				if (settings != null)
					return new ComponentName(info.serviceInfo.packageName, settings);
			} catch (XmlPullParserException | IOException e) {
				// not a readable wallpaper description, try the next service
			}
		}
		return null;
	}
}
