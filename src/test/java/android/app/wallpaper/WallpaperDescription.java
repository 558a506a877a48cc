/*
 * Test-only: Robolectric 4.18.1's WallpaperManager shadow names this Android 16 class, which the
 * SDK 35 jar lacks; without it, WallpaperManager cannot be used under Robolectric at SDK 35.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
}
