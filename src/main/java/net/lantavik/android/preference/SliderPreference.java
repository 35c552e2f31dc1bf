/*
 * Keeps a float between 0 and 1 behind a dialog holding a SeekBar. Opening the dialog turns the
 * stored value into the bar's progress, and the listener keeps mSeekBarValue in step with each
 * move. Closing turns that progress back into a float, which setValue clamps, persists and
 * announces through notifyChanged only when it differs from mValue.
 */
package net.lantavik.android.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

/**
 * A preference whose dialog holds a slider. Its value is a float from 0 to 1, stored with
 * persistFloat; the default comes from android:defaultValue as a float.
 */
public class SliderPreference extends DialogPreference {

	/**
	 * Range of the bar: a value of 0.25 shows as progress 250, and progress 750 closes as 0.75.
	 */
	protected final static int SEEKBAR_RESOLUTION = 1000;

	/**
	 * Last value set; it also serves as the fallback when reading the persisted float.
	 */
	protected float mValue;
	protected int mSeekBarValue;

	public SliderPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDialogLayoutResource(R.layout.slider_preference_dialog);
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		// The XML default is read as a float and returned boxed, which is why onSetInitialValue
		// casts it to Float.
		return a.getFloat(index, 0);
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		setValue(restoreValue ? getPersistedFloat(mValue) : (Float) defaultValue);
	}

	public void setValue(float value) {
		// Clamps out-of-range input, so 1.4 becomes 1 and -0.2 becomes 0.
		value = Math.max(0, Math.min(value, 1));
		// Persists even when the value is unchanged; only the notification depends on a change.
		persistFloat(value);
		if (value != mValue) {
			mValue = value;
			notifyChanged();
		}
	}

	@Override
	protected View onCreateDialogView() {
		// The int cast truncates toward zero, so the bar can start one step below the exact
		// product.
		mSeekBarValue = (int) (mValue * SEEKBAR_RESOLUTION);
		View view = super.onCreateDialogView();
		SeekBar seekbar = (SeekBar) view.findViewById(R.id.slider_preference_seekbar);
		seekbar.setMax(SEEKBAR_RESOLUTION);
		seekbar.setProgress(mSeekBarValue);
		seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				mSeekBarValue = progress;
			}
			public void onStartTrackingTouch(SeekBar seekBar) {}
			public void onStopTrackingTouch(SeekBar seekBar) {}
		});
		return view;
	}

	/** Only a confirmed dialog stores the slider's position. */
	@Override
	protected void onDialogClosed(boolean positiveResult) {
		float newValue = (float) mSeekBarValue / SEEKBAR_RESOLUTION;
		// The change listener can veto the new value; a negative result or a veto leaves the
		// stored value as it was.
		if (positiveResult && callChangeListener(newValue))
			setValue(newValue);
		super.onDialogClosed(positiveResult);
	}
}
