package com.jalbedor.dojinc.owl.lib;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.jalbedor.dojinc.owl.lib.OwlWallpaperService.MyWallpaperEngine;
import com.jalbedor.dojinc.owl.lib.OwlWallpaperService.MyWallpaperEngine.ResLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The live wallpaper system's part, under Robolectric, and no more: it creates the free service as
 * Android does, takes its engine, gives it a surface backed by a bitmap the size of a phone screen
 * and makes the calls that the system makes. The start and the tests share it.
 */
public class WallpaperHost {

	/**
	 * Size of the fake screen. The tests' pixel coordinates assume 720x1280.
	 */
	public static final int WIDTH = 720, HEIGHT = 1280;

	/** Robolectric's engine hands out no canvas: its surface holder is the one the host gives. */
	@Implements(WallpaperService.Engine.class)
	public static class ShadowEngine {
		/**
		 * Set before the engine's onCreate, so every call to getSurfaceHolder returns the host's
		 * screen.
		 */
		SurfaceHolder holder;

		@Implementation
		protected SurfaceHolder getSurfaceHolder() {
			return holder;
		}
	}

	/** The screen: a bitmap that each locked canvas draws on, counting the frames posted. */
	public static class Screen extends ShadowSurfaceView.FakeSurfaceHolder {
		public final Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		public int posted;

		@Override
		public Canvas lockCanvas() {
			// Every lock returns a canvas over the same bitmap, so each frame paints over the last
			// and the bitmap holds the latest one.
			return new Canvas(bitmap);
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			posted++;
		}
	}

	public final SensorManager sensors;
	public final MyWallpaperEngine engine;
	public final Screen screen = new Screen();

	/** Starts the wallpaper on a device with an accelerometer, shown on a 720x1280 screen. */
	public WallpaperHost() {
		Context app = RuntimeEnvironment.getApplication();
		sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// Added before the service starts, so the engine finds an accelerometer when it registers.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		// The free flavour's service, held as its lib superclass.
		OwlWallpaperService service = Robolectric.setupService(com.jalbedor.dojinc.owl.free.OwlWallpaperService.class);
		engine = (MyWallpaperEngine) service.onCreateEngine();
		((ShadowEngine) Shadow.extract(engine)).holder = screen;
		// Same order as the system: create, size the surface, then show. The shadow's holder is
		// already set for these calls.
		engine.onCreate(screen);
		engine.onSurfaceChanged(screen, PixelFormat.RGBA_8888, WIDTH, HEIGHT);
		// Showing registers the sensor listener and posts a frame at once.
		engine.onVisibilityChanged(true);
	}

	public static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** Runs the main looper for n frames of about 60 ms. */
	public void frames(int n) {
		// Advances Robolectric's clock, not the wall clock. For example, 10 frames idle 600 ms,
		// while the loader thread keeps real time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60L * n));
	}

	/**
	 * Waits for the loader thread to publish the theme that the settings ask for and to finish its
	 * fade, then draws one frame, in which the engine takes up the new art.
	 */
	public void awaitTheme() throws InterruptedException {
		ResLoader loader = ResLoader.Instance();
		// The loader runs on its own thread in real time, so waiting uses the wall clock and fails
		// after 30 s.
		long end = System.currentTimeMillis() + 30000;
		while (!(loader.IsDataLoaded() && loader.GetTheme() == engine.getDesiredTheme()))
			tick(end);
		Thread.sleep(200); // the fade out starts right after the theme is published
		while (loader.GetChangeOpacity() > 0)
			tick(end);
		frames(1);
	}

	private static void tick(long end) throws InterruptedException {
		if (System.currentTimeMillis() > end)
			throw new IllegalStateException("the loader did not finish");
		Thread.sleep(20);
	}

	public void save(File file) throws IOException {
		// Creates the target directory on the first run.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality of 100 has no effect.
			screen.bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
