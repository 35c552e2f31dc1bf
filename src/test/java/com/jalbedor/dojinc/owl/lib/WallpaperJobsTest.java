/*
 * Tests how a running engine responds to the time-of-day setting, touches, accelerometer readings
 * and visibility changes. Each test starts from a host set to day whose art has finished loading.
 * Assertions read both engine fields and pixels of the host's bitmap, with colours compared
 * through the scene test's near helper.
 */
package com.jalbedor.dojinc.owl.lib;

import static com.jalbedor.dojinc.owl.lib.WallpaperSceneTest.DAY_SKY;
import static com.jalbedor.dojinc.owl.lib.WallpaperSceneTest.DAY_TREE;
import static com.jalbedor.dojinc.owl.lib.WallpaperSceneTest.EYE;
import static com.jalbedor.dojinc.owl.lib.WallpaperSceneTest.HILL;
import static com.jalbedor.dojinc.owl.lib.WallpaperSceneTest.LOADING;
import static com.jalbedor.dojinc.owl.lib.WallpaperSceneTest.NIGHT_SKY;
import static com.jalbedor.dojinc.owl.lib.WallpaperSceneTest.near;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.os.Looper;
import android.view.MotionEvent;

import com.jalbedor.dojinc.owl.lib.OwlWallpaperService.MyWallpaperEngine;
import com.jalbedor.dojinc.owl.lib.OwlWallpaperService.MyWallpaperEngine.OwlState;
import com.jalbedor.dojinc.owl.lib.OwlWallpaperService.MyWallpaperEngine.OwlState.OwlAnim;
import com.jalbedor.dojinc.owl.lib.OwlWallpaperService.MyWallpaperEngine.ResLoader;
import com.jalbedor.dojinc.owl.lib.OwlWallpaperService.MyWallpaperEngine.Theme;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;

/** Time of day, touch, shake and visibility, each on a wallpaper started by day. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperJobsTest {

	/**
	 * The setting is stored before the host is built, so the engine finds day from its first
	 * frame; awaitTheme then blocks until the day art is drawn.
	 */
	private static WallpaperHost startByDay() throws InterruptedException {
		WallpaperHost.prefs().edit().putString("timeofday_selection", "day").commit();
		WallpaperHost host = new WallpaperHost();
		host.awaitTheme();
		return host;
	}

	/**
	 * Samples every second pixel in both directions across the top 480 rows and counts those with
	 * red and green above 180 and blue above 150; a day sky scores 0.
	 */
	private static int stars(Bitmap screen) {
		int n = 0;
		for (int y = 0; y < 480; y += 2)
			for (int x = 0; x < screen.getWidth(); x += 2) {
				int p = screen.getPixel(x, y);
				if (Color.red(p) > 180 && Color.green(p) > 180 && Color.blue(p) > 150)
					n++;
			}
		return n;
	}

	private static void touch(WallpaperHost host, int action, float x, float y) {
		// Down time and event time are both 0 and there is no meta state; only action and position
		// matter to the engine.
		host.engine.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	@Test
	public void timeOfDayPicksSummerDayOrNightArtBehindTheFadeAndNightAddsStars() throws Exception {
		// The season is set to winter, yet the theme asserted below is summer day.
		WallpaperHost.prefs().edit().putString("season_selection", "winter").commit();
		WallpaperHost host = startByDay();
		Bitmap screen = host.screen.bitmap;
		assertEquals(Theme.SUMMER_DAY, ResLoader.Instance().GetTheme());
		assertTrue(near(DAY_SKY, screen.getPixel(50, 700)));
		assertEquals(0, stars(screen));

		WallpaperHost.prefs().edit().putString("timeofday_selection", "night").commit();
		// The day scene fades behind the grey overlay before the night art replaces it
		long end = System.currentTimeMillis() + 10000;
		// Polls every 5 ms, for up to 10 s, until the fade overlay reaches opacity 30; this
		// catches the scene mid-change.
		while (ResLoader.Instance().GetChangeOpacity() < 30 && System.currentTimeMillis() < end)
			Thread.sleep(5);
		host.frames(1);
		int tree = screen.getPixel(600, 300);
		// Mid-fade, the tree pixel is redder than the day tree but not yet the plain loading grey.
		assertTrue(Color.red(tree) > Color.red(DAY_TREE) && !near(LOADING, tree));

		host.awaitTheme();
		assertEquals(Theme.SUMMER_NIGHT, ResLoader.Instance().GetTheme());
		assertTrue(near(NIGHT_SKY, screen.getPixel(50, 700)));
		assertTrue(stars(screen) > 0);
	}

	@Test
	public void touchTurnsTheEyesAndASwipePansTheBackground() throws Exception {
		WallpaperHost host = startByDay();
		MyWallpaperEngine engine = host.engine;
		Bitmap screen = host.screen.bitmap;

		// A touch right of the owl turns the eyes right; they come back after 30 frames
		touch(host, MotionEvent.ACTION_DOWN, 600, 505);
		host.frames(1);
		// One frame after the touch, the eye shift is 5 and an eye pixel has moved into view at x
		// 294.
		assertEquals(5, engine.x_eye_shift);
		assertTrue(near(EYE, screen.getPixel(294, 523)));
		// Frame 30 still holds the shift, and two more frames bring it back to 0.
		host.frames(29);
		assertEquals(5, engine.x_eye_shift);
		host.frames(2);
		assertEquals(0, engine.x_eye_shift);
		assertFalse(near(EYE, screen.getPixel(294, 523)));

		// A swipe pans by a third of the finger's way, clamped at both edges of the background
		assertTrue(near(DAY_SKY, screen.getPixel(100, 1100)));
		touch(host, MotionEvent.ACTION_DOWN, 600, 700);
		touch(host, MotionEvent.ACTION_MOVE, 300, 700);
		// 300 px of finger travel times 0.333 gives 99.9.
		assertEquals(99.9f, engine.screen_x, 0.01f);
		touch(host, MotionEvent.ACTION_MOVE, -3000, 700);
		// An overlong move stops at 720, written as 1440 - 720.
		assertEquals(1440 - 720, engine.screen_x, 0.01f);
		host.frames(1);
		assertTrue(near(HILL, screen.getPixel(100, 1100)));
		// On release the pan snaps to a whole number of steps
		touch(host, MotionEvent.ACTION_UP, -3000, 700);
		// The snapped value is 2162 × 0.333 = 719.946, just short of the clamp.
		assertEquals(2162 * 0.333f, engine.screen_x, 0.001f);
		touch(host, MotionEvent.ACTION_DOWN, 0, 700);
		touch(host, MotionEvent.ACTION_MOVE, 5000, 700);
		// The opposite swipe clamps at the left edge, 0.
		assertEquals(0, engine.screen_x, 0f);
	}

	@Test
	public void tapOnTheOwlRestartsItsIdleLoopOnlyWithTouchEnabled() throws Exception {
		WallpaperHost host = startByDay();
		OwlState owl = host.engine.owl;
		host.frames(10);
		// A tap at (300, 700) resets the idle loop to PASSIVE at position 0 after 10 frames have
		// advanced it.
		touch(host, MotionEvent.ACTION_DOWN, 300, 700);
		assertEquals(OwlAnim.PASSIVE, owl.owlAnimation);
		assertEquals(0, owl.animationPosition);

		// Once touch is disabled, a tap at (300, 520) leaves the loop position untouched.
		WallpaperHost.prefs().edit().putBoolean("enable_touch", false).commit();
		host.frames(10);
		int position = owl.animationPosition;
		touch(host, MotionEvent.ACTION_DOWN, 300, 520);
		assertEquals(position, owl.animationPosition);
	}

	@Test
	public void shakeLeavesTheFreeOwlInItsIdleLoop() throws Exception {
		WallpaperHost host = startByDay();
		OwlState owl = host.engine.owl;
		host.frames(10);
		int position = owl.animationPosition;
		Sensor accelerometer = host.sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// A reading of gravity alone on y does not count as a shake.
		shadowOf(host.sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(accelerometer, new float[] { 0, 9.81f, 0 }).build());
		// Idling the main looper runs any work the sensor callback posted before the position is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(position, owl.animationPosition);

		// A stronger reading resets the free owl to PASSIVE at position 0.
		shadowOf(host.sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(accelerometer, new float[] { 12, 25, 3 }).build());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(OwlAnim.PASSIVE, owl.owlAnimation);
		assertEquals(0, owl.animationPosition);
	}

	@Test
	public void hiddenStopsFramesAndSensorShownAgainDraws() throws Exception {
		WallpaperHost host = startByDay();
		host.engine.onVisibilityChanged(false);
		// Hiding the wallpaper unregisters every sensor listener.
		assertTrue(shadowOf(host.sensors).getListeners().isEmpty());
		int posted = host.screen.posted;
		host.frames(20);
		// Twenty frames pass with no canvas posted while hidden.
		assertEquals(posted, host.screen.posted);

		host.engine.onVisibilityChanged(true);
		assertFalse(shadowOf(host.sensors).getListeners().isEmpty());
		// Showing the wallpaper draws one frame at once, then one per 60 ms frame: 10 frames give
		// 11 posts in all.
		assertEquals(posted + 1, host.screen.posted);
		host.frames(10);
		assertEquals(posted + 11, host.screen.posted);

		// The surface is destroyed and made again while hidden; shown again, the frames go on
		host.engine.onVisibilityChanged(false);
		// The surface is replaced while hidden, following the system's call order of destroyed,
		// created, changed and then shown.
		host.engine.onSurfaceDestroyed(host.screen);
		host.engine.onSurfaceCreated(host.screen);
		host.engine.onSurfaceChanged(host.screen, PixelFormat.RGBA_8888, WallpaperHost.WIDTH, WallpaperHost.HEIGHT);
		host.engine.onVisibilityChanged(true);
		posted = host.screen.posted;
		host.frames(10);
		// After the surface is remade, each of the 10 frames posts exactly once.
		assertEquals(posted + 10, host.screen.posted);
	}
}
