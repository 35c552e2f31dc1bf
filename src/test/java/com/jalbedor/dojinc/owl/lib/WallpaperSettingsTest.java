/*
 * Drives the settings screen as a user would and checks the stored default SharedPreferences, plus
 * the fields a running engine derives from them. openFromChooser finds the settings activity
 * through the wallpaper service's metadata. click presses a row by key and returns the latest
 * dialog. slide moves a slider's bar, presses a dialog button and idles the main looper so that
 * posted work runs before any assertion.
 */
package com.jalbedor.dojinc.owl.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.WallpaperInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceScreen;
import android.service.wallpaper.WallpaperService;
import android.widget.SeekBar;

import com.jalbedor.dojinc.owl.lib.OwlWallpaperService.MyWallpaperEngine.ResLoader;
import com.jalbedor.dojinc.owl.lib.OwlWallpaperService.MyWallpaperEngine.Theme;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperSettingsTest {

	/**
	 * Expected keys in screen order; the first test checks both the count and each position.
	 */
	private static final String[] KEYS = { "enable_touch", "quantity_of_snow", "quantity_of_leaves", "wind_speed",
			"gravity", "season_selection", "timeofday_selection" };

	/** Opens the settings as the wallpaper chooser does, from the wallpaper's metadata. */
	private static WallpaperSettings openFromChooser() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent wallpapers = new Intent(WallpaperService.SERVICE_INTERFACE).setPackage(app.getPackageName());
		// Builds WallpaperInfo from the first wallpaper service the package declares, parsing its
		// metadata the way the chooser does.
		WallpaperInfo info = new WallpaperInfo(app,
				app.getPackageManager().queryIntentServices(wallpapers, PackageManager.GET_META_DATA).get(0));
		assertEquals(WallpaperSettings.class.getName(), info.getSettingsActivity());
		return Robolectric.buildActivity(WallpaperSettings.class).setup().get();
	}

	private static AlertDialog click(WallpaperSettings settings, String key) {
		PreferenceScreen screen = settings.getPreferenceScreen();
		// Clicks the list row whose position equals the preference's index on the screen.
		for (int i = 0; i < screen.getPreferenceCount(); i++)
			if (screen.getPreference(i).getKey().equals(key))
				settings.getListView().performItemClick(null, i, 0);
		// Returns the latest alert dialog even when the click opened none, as for the checkbox,
		// whose caller ignores the result.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void slide(WallpaperSettings settings, String key, int progress, int button) {
		AlertDialog dialog = click(settings, key);
		((SeekBar) dialog.findViewById(net.lantavik.android.preference.R.id.slider_preference_seekbar)).setProgress(progress);
		// Progress maps to value divided by 1000, so 1000 stores 1.0 and 750 stores 0.75 if the
		// positive button is pressed.
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void chooserOpensTheSevenSettingsWithTheirDefaults() throws Exception {
		PreferenceScreen screen = openFromChooser().getPreferenceScreen();
		assertEquals(KEYS.length, screen.getPreferenceCount());
		for (int i = 0; i < KEYS.length; i++)
			assertEquals(KEYS[i], screen.getPreference(i).getKey());
		assertEquals("How fast leaves and snow fall", screen.findPreference("gravity").getSummary().toString());
		// Opening the screen stores each default as the engine reads it
		SharedPreferences prefs = WallpaperHost.prefs();
		assertTrue(prefs.getBoolean("enable_touch", false));
		assertEquals(0.3f, prefs.getFloat("gravity", 0), 1e-6f);
		assertEquals("auto", prefs.getString("timeofday_selection", null));
	}

	@Test
	public void settingsAreStoredAsTheRunningEngineReadsThem() throws Exception {
		WallpaperHost.prefs().edit().putString("timeofday_selection", "day").commit();
		WallpaperHost host = new WallpaperHost();
		host.awaitTheme();
		SharedPreferences prefs = WallpaperHost.prefs();
		WallpaperSettings settings = openFromChooser();

		// Clicking the checkbox flips it from its default true to false, and the running engine's
		// touchEnabled follows.
		click(settings, "enable_touch");
		assertFalse(prefs.getBoolean("enable_touch", true));
		assertFalse(host.engine.touchEnabled);

		slide(settings, "quantity_of_leaves", 1000, DialogInterface.BUTTON_POSITIVE);
		assertEquals(1.0f, prefs.getFloat("quantity_of_leaves", 0), 0f);
		// The full leaf quantity gives the engine 12 leaves.
		assertEquals(12, host.engine.leaves.length);
		slide(settings, "quantity_of_leaves", 250, DialogInterface.BUTTON_NEGATIVE);
		// The negative button discards the bar's move to 250, so 1.0 stays stored.
		assertEquals(1.0f, prefs.getFloat("quantity_of_leaves", 0), 0f);
		slide(settings, "gravity", 750, DialogInterface.BUTTON_POSITIVE);
		assertEquals(0.75f, prefs.getFloat("gravity", 0), 1e-6f);

		// A choice closes the list's dialog through a post to its view, which Robolectric leaves
		// waiting: the test closes it as that post would.
		AlertDialog list = click(settings, "timeofday_selection");
		// The row at position 1 is night, as the next assertion shows.
		list.getListView().performItemClick(null, 1, 1);
		list.dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("night", prefs.getString("timeofday_selection", null));
		// The stored night choice makes the loader publish the night theme, which awaitTheme waits
		// for.
		host.awaitTheme();
		assertEquals(Theme.SUMMER_NIGHT, ResLoader.Instance().GetTheme());
	}
}
