/*
 * Tints the button's background with a multiply colour filter while it is pressed and clears the
 * filter on release. It runs on every drawable state change, so the background always follows the
 * press state.
 */
package com.daldalin.mycity.widgit;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A button that darkens its own background while it is pressed, so any background image shows a
 * pressed state without a selector drawable.
 */
public class SAutoBgButton extends Button {

	/**
	 * Colour multiplied into every background pixel while pressed. Multiplying means each channel
	 * can only stay the same or fall, never brighten.
	 */
	private static final int PRESSED_COLOR = 0xFFAAAAAA;

	public SAutoBgButton(Context context) {
		super(context);
	}

	public SAutoBgButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		Drawable _background = getBackground();
		if (_background != null) {
			// mutate() keeps the filter off other views that share the same drawable resource.
			if (isPressed()) {
				_background.mutate().setColorFilter(PRESSED_COLOR, PorterDuff.Mode.MULTIPLY);
			} else {
				_background.mutate().clearColorFilter();
			}
			invalidate();
		}
	}
}
