package com.jalbedor.dojinc.owl.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.jalbedor.dojinc.owl.lib.OwlWallpaperService.MyWallpaperEngine;
import com.jalbedor.dojinc.owl.lib.OwlWallpaperService.MyWallpaperEngine.AnimInstruction;
import com.jalbedor.dojinc.owl.lib.OwlWallpaperService.MyWallpaperEngine.Leaf;
import com.jalbedor.dojinc.owl.lib.OwlWallpaperService.MyWallpaperEngine.OwlState;
import com.jalbedor.dojinc.owl.lib.OwlWallpaperService.MyWallpaperEngine.ResLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The scene, in a process of its own, so that the loader starts with nothing loaded. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperSceneTest {

	// Colours of the placeholder art
	static final int LOADING = 0xCCCCCC, DAY_SKY = 0x8FD3F5, NIGHT_SKY = 0x0B1638, DAY_TREE = 0x2E6B30,
			EYE = 0xFFD700, HILL = 0x7CB85A;

	/** True when the pixel is the colour, give or take the backgrounds' 16-bit decoding. */
	static boolean near(int rgb, int pixel) {
		// A tolerance of 8 per channel covers the rounding of the backgrounds' 16-bit decoding.
		return Math.abs(Color.red(pixel) - Color.red(rgb)) <= 8 && Math.abs(Color.green(pixel) - Color.green(rgb)) <= 8
				&& Math.abs(Color.blue(pixel) - Color.blue(rgb)) <= 8;
	}

	/** The owl's sprite in the frame last drawn, which showed the position before the last tick. */
	static AnimInstruction owlOnScreen(WallpaperHost host) {
		// The tick after drawing has already advanced the position, so the screen shows position -
		// 1.
		int shown = host.engine.owl.animationPosition - 1;
		for (AnimInstruction instr : OwlState.anims[host.engine.owl.owlAnimation.ordinal()])
			if (shown >= instr.StFrame && shown < instr.EnFrame) {
				// One sprite pixel, at (100, 300), must appear at the sprite's offset on the
				// screen.
				assertEquals(instr.Sprite.getPixel(100, 300), host.screen.bitmap.getPixel(instr.X + 100, instr.Y + 300));
				return instr;
			}
		throw new AssertionError("no sprite for position " + shown);
	}

	@Test
	public void loadingScreenThenTheDrawnAnimatedScene() throws Exception {
		WallpaperHost.prefs().edit().putString("timeofday_selection", "day").commit();
		WallpaperHost host;
		synchronized (ResLoader.Instance()) { // the loader cannot publish the art meanwhile
			// The first frame, drawn on showing, therefore shows the loading screen.
			host = new WallpaperHost();
		}
		Bitmap screen = host.screen.bitmap;
		assertTrue(near(LOADING, screen.getPixel(10, 10)));
		int text = 0; // the yellow "Loading wallpaper..." in the middle
		for (int x = 200; x < 520; x++)
			text += Color.blue(screen.getPixel(x, 628)) < Color.red(screen.getPixel(x, 628)) - 20 ? 1 : 0;
		assertTrue(text > 10);

		host.awaitTheme();
		assertTrue(near(DAY_SKY, screen.getPixel(50, 700)));
		assertTrue(near(HILL, screen.getPixel(700, 1200)));
		assertTrue(near(DAY_TREE, screen.getPixel(600, 300)));
		assertTrue(near(EYE, screen.getPixel(256 + 18, 505 + 18)));
		assertTrue(near(EYE, screen.getPixel(307 + 18, 505 + 18)));
		assertSame(MyWallpaperEngine.owl1, owlOnScreen(host).Sprite);
		// Half of the twelve leaves, each drawn at its start point in the crown
		assertEquals(6, host.engine.leaves.length);
		// No frame has run since the art arrived, so each leaf's centre pixel is at its start
		// point.
		for (Leaf leaf : host.engine.leaves)
			assertEquals(leaf.Bitmap.getPixel(leaf.Bitmap.getWidth() / 2, leaf.Bitmap.getHeight() / 2),
					screen.getPixel((int) leaf.InitialPos.x + leaf.Bitmap.getWidth() / 2,
							(int) leaf.InitialPos.y + leaf.Bitmap.getHeight() / 2));

		// Frames go on: the idle loop blinks and the leaves fall
		int posted = host.screen.posted, position = host.engine.owl.animationPosition;
		host.frames(25);
		assertEquals(posted + 25, host.screen.posted);
		// The idle loop advances one position per frame, so 25 frames reach the owl5 sprite.
		assertEquals(position + 25, host.engine.owl.animationPosition);
		assertSame(MyWallpaperEngine.owl5, owlOnScreen(host).Sprite);
		// The two sprites differ at the sampled pixel, so the sprite checks can tell them apart.
		assertNotEquals(MyWallpaperEngine.owl1.getPixel(100, 300), MyWallpaperEngine.owl5.getPixel(100, 300));
		for (Leaf leaf : host.engine.leaves)
			assertTrue(leaf.Pos.y > leaf.InitialPos.y + 60);
	}
}
