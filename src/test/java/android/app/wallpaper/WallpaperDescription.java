// Test support, not app code: Robolectric 4.18.1's WallpaperManager shadow names this Android 16 class in its
// method signatures, and the SDK 35 android-all jar lacks it, so WallpaperManager could not load at all under the
// pinned SDK 35. This empty class lets the shadow load; nothing calls it.
package android.app.wallpaper;

public final class WallpaperDescription {
}
