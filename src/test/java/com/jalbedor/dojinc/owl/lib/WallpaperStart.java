package com.jalbedor.dojinc.owl.lib;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the free wallpaper as the live wallpaper system would, first by day, then, after
 * the setting changes to night, by night, and writes what is on the screen to
 * target/wallpaper-day.png and target/wallpaper-night.png. Run it with
 * {@code mvn test -Dtest=WallpaperStart}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperStart {

	@Test
	public void run() throws Exception {
		WallpaperHost.prefs().edit().putString("timeofday_selection", "day").commit();
		WallpaperHost host = new WallpaperHost();
		host.awaitTheme();
		// Fifty frames, about 3 s of Robolectric time, let the scene move on before the shot.
		host.frames(50);
		host.save(new File("target/wallpaper-day.png"));

		WallpaperHost.prefs().edit().putString("timeofday_selection", "night").commit();
		// Waits for the night art and the end of its fade before the second shot.
		host.awaitTheme();
		host.frames(50);
		host.save(new File("target/wallpaper-night.png"));
	}
}
