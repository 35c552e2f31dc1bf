package net.lantavik.android.preference;

public final class R {
	public static final class id {
		public static final int slider_preference_layout = 0x7f0b0000;
		public static final int slider_preference_seekbar = 0x7f0b0001;
	}
	
	public static final class layout {
		public static final int slider_preference_dialog = 0x7f030001;
	}
	
	public static final class styleable {
		public static final int[] SliderPreference = {
			android.R.attr.summary
		};
		public static final int SliderPreference_android_summary = 0;
	}
}
