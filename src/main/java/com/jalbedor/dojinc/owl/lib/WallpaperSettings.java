package com.jalbedor.dojinc.owl.lib;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The wallpaper's settings, opened by the live wallpaper chooser's settings button; the engine
 * listens to the default SharedPreferences that this screen edits.
 */
public class WallpaperSettings extends PreferenceActivity {

	@Override
	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Deprecated on PreferenceActivity, so the deprecation warning is suppressed above.
		addPreferencesFromResource(R.xml.mypref);
	}
}
