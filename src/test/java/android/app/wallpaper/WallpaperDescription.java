// Stand-in for the host: Robolectric 4.18.1's WallpaperManager shadow names this Android 16 class,
// which the Android 15 jar lacks, so WallpaperManager can't load under sdk 35 without it.
package android.app.wallpaper;

public final class WallpaperDescription {
}
