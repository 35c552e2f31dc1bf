package com.jalbedor.dojinc.owl.free;

/**
 * Owl Wallpaper service of the free package, built on the lib module's service.
 */
public class OwlWallpaperService extends com.jalbedor.dojinc.owl.lib.OwlWallpaperService {

	/**
	 * The true flag is what sets this free-package service apart from the lib service; its meaning
	 * lies in the superclass constructor.
	 */
	public OwlWallpaperService() {
		super(true);
	}

}
