/*
 * Stand-in for android.util.FloatMath, which Android removed in API 23 and so is missing from the
 * SDK 35 framework that this project builds and runs against. Only the member the wallpaper calls.
 */
package android.util;

public final class FloatMath {

	private FloatMath() {
	}

	public static float sqrt(float value) {
		return (float) Math.sqrt(value);
	}
}
