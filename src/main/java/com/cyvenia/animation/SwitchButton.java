/*
 * A plain CheckBox subclass with only the two-argument constructor that layout inflation uses.
 */
package com.cyvenia.animation;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * An on/off switch of the settings screens.
 */
public class SwitchButton extends CheckBox {
	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
