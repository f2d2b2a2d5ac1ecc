package com.cyvenia.ui;

import android.app.Activity;

/**
 * The launcher screen, also the target of the chat notice.
 */
public class startup extends Activity {
}
