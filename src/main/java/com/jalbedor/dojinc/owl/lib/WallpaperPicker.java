/*
 * Shows a long toast asking the user to pick the Owl wallpaper, then opens the system live
 * wallpaper chooser and closes itself once the chooser returns.
 */
package com.jalbedor.dojinc.owl.lib;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

public class WallpaperPicker extends Activity {

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// Create and send an intent to open the wallpaper picker
		Intent pickerIntent = new Intent();
		pickerIntent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
		String text = "Please select the Owl wallpaper from the list. Thank you!";
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
		startActivityForResult(pickerIntent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Finishes for any request or result code, including a cancelled chooser, so this blank
		// activity does not stay open.
		finish();
	}
}
