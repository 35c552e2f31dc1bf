/*
 * Checks the launcher entry. The launcher intent for this package resolves to WallpaperPicker,
 * which on start shows a toast and starts the live wallpaper chooser for a result. It finishes
 * once that result comes back cancelled.
 */
package com.jalbedor.dojinc.owl.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WallpaperPickerTest {

	@Test
	public void launcherShowsToastOpensChooserAndFinishesOnCancel() {
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		// Resolves the main launcher intent within this package, so the manifest decides which
		// activity answers.
		ResolveInfo launcher = app.getPackageManager().resolveActivity(launch, 0);
		assertEquals(WallpaperPicker.class.getName(), launcher.activityInfo.name);

		WallpaperPicker picker = Robolectric.buildActivity(WallpaperPicker.class, launch).setup().get();
		assertEquals("Please select the Owl wallpaper from the list. Thank you!", ShadowToast.getTextOfLatestToast());
		Intent chooser = shadowOf(picker).getNextStartedActivityForResult().intent;
		assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, chooser.getAction());
		// The picker stays open while the chooser is showing.
		assertFalse(picker.isFinishing());

		// Delivers a cancelled result with no data, as the chooser does when backed out of.
		shadowOf(picker).receiveResult(chooser, Activity.RESULT_CANCELED, null);
		assertTrue(picker.isFinishing());
	}
}
