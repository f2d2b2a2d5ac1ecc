/*
 * Wraps message text in a SpannableString for chat rows; null becomes empty text, and the one
 * shared instance holds no state.
 */
package com.cyvenia.utils;

import android.content.Context;
import android.text.SpannableString;

/**
 * Turns a message's text into what a chat row shows. The app ships no emoticon images, so the
 * text is shown as it is.
 */
public class FaceConversionUtil {
	private static final FaceConversionUtil instance = new FaceConversionUtil();

	public static FaceConversionUtil getInstace() {
		return instance;
	}

	/**
	 * Returns a new object on each call, with no spans set.
	 */
	public SpannableString getExpressionString(Context context, String text) {
		return new SpannableString(text == null ? "" : text);
	}
}
