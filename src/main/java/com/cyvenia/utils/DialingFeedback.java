/*
 * Gives key-press feedback for a dialer: a short tone, a short vibration, or both, chosen from
 * preferences and the ringer mode. The owner calls resume to read the settings, build the
 * ToneGenerator, Timer and Vibrator and record the ringer mode, then calls giveFeedback or
 * hapticFeedback per key, and calls pause to release the generator and cancel the timer. Each tone
 * is stopped by a StopTimerTask on the timer thread, so the generator and timer are shared across
 * threads under toneGeneratorLock.
 */
package com.cyvenia.utils;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;

import java.util.Timer;
import java.util.TimerTask;

public class DialingFeedback {

	private static final int TONE_RELATIVE_VOLUME = 80;
	private static final int TONE_LENGTH_MS = 150;
	private static final int HAPTIC_LENGTH_MS = 50;

	private int toneStream;
	private boolean inCall;

	private ToneGenerator toneGenerator = null;
	private Object toneGeneratorLock = new Object();
	private int ringerMode;
	private Vibrator vibrator = null;
	private Timer toneTimer = null;
	private PreferencesWrapper prefsWrapper;
	private Activity context;
	private boolean dialPressTone = false; // Initialised value will be
											// overwritten just after
	private boolean dialPressVibrate = false; // Initialised value will be
												// overwritten just after
	private PreferencesProviderWrapper ProviderWrapper;

	/**
	 * During a call, tones go to the voice-call stream so they are heard in the call; otherwise
	 * the music stream is used.
	 */
	public DialingFeedback(Activity context, boolean inCall) {

		this.context = context;
		this.inCall = inCall;

		if (inCall) {
			toneStream = AudioManager.STREAM_VOICE_CALL;
		} else {
			toneStream = AudioManager.STREAM_MUSIC;
		}
		prefsWrapper = new PreferencesWrapper(context);
	}

	public void resume() {
		dialPressTone = prefsWrapper.getDialPressTone();
		dialPressVibrate = prefsWrapper.getDialPressVibrate();
		ProviderWrapper = new PreferencesProviderWrapper(context);
		// The provider's keyclick and keyvibrate values, defaulting to "1", decide the final
		// flags; any value other than "1" turns that feedback off.
		String keyclick = ProviderWrapper.getPreferenceStringValue("keyclick",
				"1");
		String keyvibrate = ProviderWrapper.getPreferenceStringValue(
				"keyvibrate", "1");
		if (!keyclick.equals("1"))
			dialPressTone = false;
		else
			dialPressTone = true;

		if (!keyvibrate.equals("1"))
			dialPressVibrate = false;
		else
			dialPressVibrate = true;

		// Initialise tone generator
		if (dialPressTone) {
			synchronized (toneGeneratorLock) {
				if (toneTimer == null)
					toneTimer = new Timer("Dialtone-timer");
				if (toneGenerator == null) {
					try {
						toneGenerator = new ToneGenerator(toneStream,
								TONE_RELATIVE_VOLUME);
						// If in call we don't want to set the voice call stream
						if (!inCall) {
							context.setVolumeControlStream(toneStream);
						}
					} catch (RuntimeException e) {
						toneGenerator = null;
					}
				}
			}
		} else {
			toneTimer = null;
			toneGenerator = null;
		}

		if (dialPressVibrate) {
			if (vibrator == null)
				vibrator = (Vibrator) context
						.getSystemService(Context.VIBRATOR_SERVICE);
		} else
			vibrator = null;
		AudioManager am = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		// The ringer mode is read only here, so a change made while resumed takes effect on the
		// next resume.
		ringerMode = am.getRingerMode();
	}

	public void pause() {
		synchronized (toneGeneratorLock) {
			if (toneGenerator != null) {
				toneGenerator.release();
				toneGenerator = null;
			}
			if (toneTimer != null) {
				toneTimer.cancel();
				toneTimer.purge();
				toneTimer = null;
			}
		}
	}

	public void giveFeedback(int tone) {
		Log.e("Timer wrap","toneGenerator giveFeedback:"+tone);
		switch (ringerMode) {
		case AudioManager.RINGER_MODE_SILENT:
			break;
		case AudioManager.RINGER_MODE_VIBRATE:
			if (dialPressVibrate)
				vibrator.vibrate(HAPTIC_LENGTH_MS);
			break;
		case AudioManager.RINGER_MODE_NORMAL:
			if (dialPressVibrate)
				vibrator.vibrate(HAPTIC_LENGTH_MS);
			if (dialPressTone) {
				synchronized (toneGeneratorLock) {
					// This break leaves the whole switch, so no tone plays and no stop task is
					// scheduled.
					if (toneGenerator == null)
						break;
					toneGenerator.startTone(tone);
					Log.e("Timer wrap","toneGenerator:"+tone);
					// Example: the tone starts now, and StopTimerTask stops it 150 ms later on the
					// Dialtone-timer thread.
					toneTimer.schedule(new StopTimerTask(), TONE_LENGTH_MS);
				}
			}
			break;
		}
	}

	public void hapticFeedback() {
		if (dialPressVibrate && ringerMode != AudioManager.RINGER_MODE_SILENT)
			vibrator.vibrate(HAPTIC_LENGTH_MS);
	}

	class StopTimerTask extends TimerTask {
		public void run() {
			synchronized (toneGeneratorLock) {
				if (toneGenerator != null)
					toneGenerator.stopTone();
			}
		}
	}

}
