/*
 * Walks the app's start path under Robolectric. It starts an EngineHarness server and builds the
 * startup activity. It then keeps building whichever activity the current screen last started,
 * printing each one's class and visible texts. The loop ends when a screen starts nothing more,
 * and the harness is stopped afterwards.
 */
package com.cyvenia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvenia.ui.startup;
import com.cyvenia.utils.EngineHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (README): the app started from its launcher in Robolectric, with the
 * provider stand-in on this machine; it prints each screen it reaches and its visible texts.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() throws Exception {
		EngineHarness h = new EngineHarness(RuntimeEnvironment.getApplication()).startServer();
		h.local();
		Activity screen = Robolectric.buildActivity(startup.class).setup().get();
		// Each screen is asked once for the next intent it started, so only the first activity a
		// screen starts is followed.
		for (Intent next; (next = shadowOf(screen).getNextStartedActivity()) != null;) {
			screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
					.setup().get();
			// Idling the main looper runs the posted work before the texts are read.
			shadowOf(Looper.getMainLooper()).idle();
			StringBuilder texts = new StringBuilder();
			visibleTexts(screen.getWindow().getDecorView(), texts);
			System.out.println("screen: " + screen.getClass().getName() + "\n" + texts);
		}
		h.stop();
	}

	static void visibleTexts(View v, StringBuilder out) {
		// An invisible or gone view hides its whole subtree, so the walk stops there; text views
		// with empty text are skipped.
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.append("  ").append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				visibleTexts(((ViewGroup) v).getChildAt(i), out);
	}
}
