/*
 * Host shim, tests and runs only: an empty stand-in for the SDK 36 class that Robolectric's
 * ShadowWallpaperManager names in its method signatures. SDK 35 lacks it, so without this class
 * WallpaperManager cannot even be loaded in the host. Nothing calls it.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
}
