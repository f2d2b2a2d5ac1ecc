/*
 * Plays the incoming-call alert. ring() reads the vibrate and ring preferences, then checks the
 * system ringer mode, vibrate setting and ring volume, and from these starts a looping vibrator
 * thread and a looping MediaPlayer on a raw sound resource, each only if none is already running.
 * stopRing() stops both, and updateRingerMode() applies the same rules again when the system mode
 * changes while ringing. The thread references also serve as the "ringing" state, so every start
 * path checks them for null and the stop paths clear them. ring, stopRing and updateRingerMode
 * take this instance's lock while they decide, so their starts and stops cannot interleave.
 */
package com.cyvenia.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

import com.cyvenia.R;
import com.cyvenia.models.CallerInfo;

/**
 * Simple phone ringtone player.
 * 
 */
public class Ringer {
	/**
	 * Buzz length for each cycle. VibratorThread sleeps for this plus PAUSE_LENGTH, so with 1000
	 * and 1000 each cycle lasts 2000 ms: 1 s of vibration, then 1 s still.
	 */
	private static final int VIBRATE_LENGTH = 1000; // ms
	private static final int PAUSE_LENGTH = 1000; // ms

	private  static final String THIS_FILE = "Ringer";
	
	Context context;
	Vibrator vibrator;
	
	RingerThread ringerThread;
	VibratorThread vibratorThread ;
	PlayVoiceThread ringerplayvoiceThread;
	/**
	 * Audio mode captured each time ring() or updateRingerMode() runs; stopRinger only logs it.
	 */
	int g_currentAudioMode = AudioManager.MODE_NORMAL;
	/**
	 * Speakerphone state captured in ring(). stopRinger turns the speaker off only when this is
	 * false, so a speaker that was already on before the call stays on.
	 */
	boolean get_speaker_on_status_old = false;
	/**
	 * "1" enables vibration and any other value disables it. ring() sets it from preferences, and
	 * updateRingerMode reuses the last value read, or this default if ring() has not run yet.
	 */
	String vibrate = "1";
    /**
     * "1" enables the sound and any other value disables it. Like vibrate, updateRingerMode reuses
     * the value from the last ring() call.
     */
    String ring = "1";
    Uri customRingtoneUri;
    /**
     * Resolved on each ring() call. ring() plays no sound when this is null, and otherwise only
     * logs its title; the sound actually played is the raw resource named by the "ringname"
     * preference.
     */
    Ringtone ringtone = null;
    PreferencesProviderWrapper  ProviderWrapper ;
    /**
	 * Initiate the ringer
	 * 
	 * @param aContext
	 *            The context of the application (needed to access ressources).
	 */
	public Ringer(Context aContext) {
		ringerThread = null;
		vibratorThread = null;
		ringerplayvoiceThread = null;
		
		context = aContext;
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
	}

	/**
	 * Start ringing : will run vibrator if phone is not in silent mode and will
	 * ring the ringtone defined in the application using the ring volume to
	 * determine playing volume.
	 * @param contact the remote contact used to look up a contact ringtone
	 * @param defaultRingtoneUri the ringtone uri used when the contact has none
	 */
	public void ring(String contact, String defaultRingtoneUri) {
		Log.e(THIS_FILE,"==> ring() called...");
		// Preferences are read again on every call, so a change to "vibrate" or "ring" takes
		// effect on the next incoming call.
		ProviderWrapper = new PreferencesProviderWrapper(context);
		
		vibrate = ProviderWrapper.getPreferenceStringValue("vibrate","1");
        ring = ProviderWrapper.getPreferenceStringValue("ring","1");
        
        Log.e(THIS_FILE,"==> ring ring:"+ring);
        Log.e(THIS_FILE,"==> ring vibrate:"+vibrate);
        
		// stopRing and updateRingerMode take this same lock, so neither can run while this block
		// is halfway through starting threads.
		synchronized (this) {
    		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    		
    		ringtone =  getRingtone( contact,  defaultRingtoneUri);

    		// Saved before anything starts, so stopRinger can compare against the speaker state
    		// from before ringing began.
    		g_currentAudioMode = audioManager.getMode(); //save the audio mode before ringing 
    	    get_speaker_on_status_old = audioManager.isSpeakerphoneOn();
    	            
    	    Log.e(THIS_FILE,"Starting ringer g_currentAudioMode:"+g_currentAudioMode);
    	    
    	    int rm = audioManager.getRingerMode();
    	    // Silent mode suppresses both vibration and sound, so this call starts nothing.
    	    if(rm == AudioManager.RINGER_MODE_SILENT) {
    	    	// The user wants silence
    	    	Log.e(THIS_FILE,"skipping ring and vibrate because profile is Silent");
    	    } else {
    	    	int v = audioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER);
    	    	Log.d(THIS_FILE,"v="+v+" rm="+rm);
    	    	// Vibrates when the ringer vibrate setting is on or the phone is in vibrate mode,
    	    	// and only if no vibrator thread is running. For example, normal mode with the
    	    	// vibrate setting off starts no vibrator.
    	    	if ((vibratorThread == null) && (v == AudioManager.VIBRATE_SETTING_ON || rm == AudioManager.RINGER_MODE_VIBRATE)) {
    	    		if(vibrate.equals("1")){
    	    		    	vibratorThread = new VibratorThread();
		    			Log.e(THIS_FILE,"Starting vibrator...");
		    			vibratorThread.start();
    	    		}
    	    	}
    	    	// Sound is skipped in vibrate mode or when the ring stream volume is 0, but a
    	    	// vibrator started above keeps running.
    	    	if( rm == AudioManager.RINGER_MODE_VIBRATE || audioManager.getStreamVolume(AudioManager.STREAM_RING) == 0) {
    	    		Log.e(THIS_FILE,"skipping ring because profile is Vibrate OR because volume is zero");
    	    	} else {
    	    		if (ringtone == null) {
    	    			Log.e(THIS_FILE,"No ringtone available - do not ring");
    	    		} else {
    	    			Log.e(THIS_FILE,"Starting ring with " + ringtone.getTitle(context));
    	    			
    	    			// A non-null voice thread means sound is already playing, so repeated
    	    			// ring() calls do not stack players.
    	    			if((ringerplayvoiceThread == null )&&(ring.equals("1"))){

	    			    	String getsharename = context.getResources().getString(R.string.pres_share_name);
	    			    	if(getsharename == null){
	    			    		getsharename = "comnet_pres_share";
	    			    	}
	    			        SharedPreferences p = context.getSharedPreferences(getsharename, Context.MODE_PRIVATE);
	    			        
	    			        String g_ringname = p.getString("ringname", "");
	    			        Log.e(THIS_FILE,"Starting g_ringname :"+g_ringname);

	    			        // This value, defaulting to "ringtone_01", names the raw resource that
	    			        // plays.
	    			        g_ringname = ProviderWrapper.getPreferenceStringValue("ringname","ringtone_01");
	    			        Log.e(THIS_FILE,"ProviderWrapper  g_ringname :"+g_ringname);
	    			       
	    		    			if((g_ringname != null )&&(g_ringname.length() > 0)){
	    		    				
	    		    				int resourceId;
	    							try {
	    								// getIdentifier returns 0 when no raw resource has this
	    								// name.
	    								resourceId = context.getResources().getIdentifier(g_ringname,  
	    												"raw", context.getPackageName());
	    								if (resourceId <= 0) {
	    									// Leaves ring() entirely, so no sound plays, but a
	    									// vibrator started above keeps going.
	    									return;
	    								}
	    								
	    								if(ringerplayvoiceThread != null &&(ringerplayvoiceThread == null || ringerplayvoiceThread.nMediaPlayer == null || ringerplayvoiceThread.nMediaPlayer.isPlaying())){
	    						    			ringerplayvoiceThread.stop();
	    						    			
	    						    			ringerplayvoiceThread = new PlayVoiceThread(resourceId,"");
	    									}else{
	    										ringerplayvoiceThread = new PlayVoiceThread(resourceId,"");
	    									}
	    								
	    								// The player is created and started on a new thread. The
	    								// field keeps the Runnable so stopRinger can reach its
	    								// MediaPlayer.
	    								new Thread(ringerplayvoiceThread).start();
	    							} catch (IllegalStateException e) {
	    								
	    							}  
	    						} 
	    					
	    					Log.e(THIS_FILE,"Starting ringer...");
    	    			}
    	    		}
    	    	}
    		}
        }
	}
	/**
	 * True from the moment a start path sets a thread reference until the stop paths clear them. A
	 * ring() that vibrates but plays no sound still counts as ringing.
	 */
	public boolean isRinging(){
		return ringerThread != null || vibratorThread != null|| ringerplayvoiceThread != null;
	}
	
	/**
	 * Stop the ringer
	 */
	public void stopRing() {
		// Stops the vibrator first, then the sound, under the same lock that ring() uses.
		synchronized (this) {
			
			Log.e(THIS_FILE,"==> stopRing() called...");
			
			stopVibrator();
			stopRinger();
		}
	}

	private void stopRinger() {
		Log.e(THIS_FILE,"stopRinger .....");
		if (ringerplayvoiceThread != null ) {
			
		    AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		
			try {
				if(ringerplayvoiceThread != null){
					ringerplayvoiceThread.stop();
				}
		
		 	} catch (IllegalStateException e) {
					
			} 
			
		        // Restores the speakerphone: it is forced off only if it was off before ringing
		        // started, and otherwise left on.
		        if(get_speaker_on_status_old ==false){
					audioManager.setSpeakerphoneOn(false);
		        }
	            Log.e(THIS_FILE,"stopRinger  g_currentAudioMode:"+g_currentAudioMode);
	           
	            // Clearing these references lets a later ring() or updateRingerMode() start a new
	            // player. Once the vibrator is also stopped, isRinging becomes false.
	            ringerThread = null;
	            ringerplayvoiceThread = null;
			
		}
	}

	private void stopVibrator() {
		if (vibratorThread != null) {
			// The interrupt wakes VibratorThread from its sleep, and its finally block cancels the
			// vibration.
			vibratorThread.interrupt();
			try {
				// Waits at most 250 ms for the thread to exit, so the caller is not blocked for
				// long. The reference is dropped even if the thread is still finishing.
				vibratorThread.join(250);
			} catch (InterruptedException e) {
			}
			vibratorThread = null;
		}
	}

	/**
	 * Applies the ringer rules again after a system ringer-mode change. Silent mode stops
	 * everything, and vibrate mode or a zero ring volume stops only the sound. Otherwise it starts
	 * whichever vibrator or sound is allowed but not yet running.
	 */
	public void updateRingerMode() {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

		synchronized (this) {
			int rm = audioManager.getRingerMode();
			g_currentAudioMode = audioManager.getMode();
			// Handle vibrator start / stop
			
			if(rm == AudioManager.RINGER_MODE_SILENT) {
				// stopRing takes the same lock again. Java monitors are reentrant, so this does
				// not deadlock.
				stopRing();
			}else {
				int v = audioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER);
				if ((vibratorThread == null) && (v == AudioManager.VIBRATE_SETTING_ON || rm == AudioManager.RINGER_MODE_VIBRATE)) {
					
		    		// Uses the "vibrate" value from the last ring() call; preferences are not read
		    		// again here.
		    		if(vibrate.equals("1")){
	    		    	vibratorThread = new VibratorThread();
		    			vibratorThread.start();
		    		}
					
				}
				
				if ((rm != AudioManager.RINGER_MODE_VIBRATE) && (audioManager.getStreamVolume(AudioManager.STREAM_RING) != 0)) {
		    		if((ringerplayvoiceThread == null )&&(ring.equals("1"))){  		    			
				    	String getsharename = context.getResources().getString(R.string.pres_share_name);
				    	if(getsharename == null){
				    		getsharename = "comnet_pres_share";
				    	}
				        SharedPreferences p = context.getSharedPreferences(getsharename, Context.MODE_PRIVATE);
				        
				        // Unlike ring(), this reads the sound name from the SharedPreferences
				        // file, and an empty stored name means no sound starts.
				        String g_ringname = p.getString("ringname", "");
				      
		    			if((g_ringname != null )&&(g_ringname.length() > 0)){
		    				
		    				int resourceId;
							try {
								resourceId = context.getResources().getIdentifier(g_ringname,  
												"raw", context.getPackageName());
								// A name with no raw resource is skipped here and the method
								// carries on, whereas ring() returns at this point.
								if (resourceId > 0) {
									if(ringerplayvoiceThread != null &&(ringerplayvoiceThread == null || ringerplayvoiceThread.nMediaPlayer == null || ringerplayvoiceThread.nMediaPlayer.isPlaying())){

						    			ringerplayvoiceThread.stop();
						    			
						    			ringerplayvoiceThread = new PlayVoiceThread(resourceId,"");
									}else{
										ringerplayvoiceThread = new PlayVoiceThread(resourceId,"");
									}
									
									new Thread(ringerplayvoiceThread).start();
								}
								
							} catch (IllegalStateException e) {
								
							}   
						}
		    			
		    		}		    	    	
				}else {
					// gracefully stop the ringer
					
					stopRinger();

				}
			}
		}
	}
	/**
	 * Returns the contact's own ringtone when a caller-info lookup by SIP URI finds an existing
	 * contact that has one, and otherwise the ringtone for defaultRingtoneUri. RingtoneManager may
	 * return null, which ring() treats as "do not ring".
	 */
	private Ringtone getRingtone(String contact, String defaultRingtoneUri) {
    	Uri newRingtoneUri = Uri.parse(defaultRingtoneUri);
    	
    	CallerInfo callerInfo = CallerInfo.getCallerInfoFromSipUri(context, contact);
    	if(callerInfo != null 
    			&& callerInfo.contactExists 
    			&& callerInfo.contactRingtoneUri != null) {
    		Log.e(THIS_FILE, "Found ringtone for " + callerInfo.name);
    		
    		newRingtoneUri = callerInfo.contactRingtoneUri;
    	}
    	
		Ringtone ringtone = RingtoneManager.getRingtone(context, newRingtoneUri);
		return ringtone;
    }
	/**
	 * Runnable that creates a looping MediaPlayer for a raw resource id. run() and stop() are both
	 * synchronized on this object: a stop() that arrives while run() is creating the player waits
	 * for it, and one that arrives first sets stopped, so run() releases the player without
	 * starting it.
	 */
	class PlayVoiceThread implements Runnable {
		  public PlayVoiceThread(int fileid) {
		    this.fileid = fileid;
		  }
		  public PlayVoiceThread(int fileid,String UserName) {
			   this.fileid = fileid;
			   this.UserName = UserName;
		  }
		  private int fileid;
		  String UserName;
		  /**
		   * Public so ring() and updateRingerMode() can check whether it is playing. It stays null
		   * until run() has executed.
		   */
		  public MediaPlayer nMediaPlayer;
		  boolean stopped = false;
		  
		  public synchronized void stop(){
			  stopped = true;
			  // Stops and releases the player only while it is playing.
			  if (nMediaPlayer != null && nMediaPlayer.isPlaying()){
	 	    		nMediaPlayer.stop();
	 	    		nMediaPlayer.release();
	 	    	}
		  }
		  @Override
		  public synchronized void run() {
			  nMediaPlayer = MediaPlayer.create(context, fileid);
			  // stopped before its player was made: it never starts
			  if (stopped) { if (nMediaPlayer != null) nMediaPlayer.release(); return; }
			  Log.i("Ringer", " nMediaPlayer  start");
	 	    	
		    	nMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
		    		@Override
		    		public void onCompletion(MediaPlayer mp){
		    			nMediaPlayer.release();
		    			Log.i("Ringer", " nMediaPlayer  release");
		    		}
		    	});
		    	// Looping keeps the sound repeating until stop() is called.
		    	nMediaPlayer.setLooping(true);
		    	nMediaPlayer.start();
		  }
		}
	private class RingerThread extends Thread {
		boolean play = true;

		public void stopring(){
			play = false;
		}
		@Override
		public void run() {
			boolean isplay;

			try {
				while(play) {
					if(ringtone == null){
						return;
					}
					ringtone.play();
				
					isplay = ringtone.isPlaying();
					
					while(isplay) {
						Log.e(THIS_FILE,"isPlaying"+ringtone.isPlaying());
						
	                    Thread.sleep(100);

					    if(ringtone != null){
					    	isplay = ringtone.isPlaying();
						}else{
							isplay = false;
						}

					}
					
				}
			} catch (InterruptedException e) {
				Log.e(THIS_FILE,"Ringer thread interrupt");
			} finally {
				if (ringtone != null) {
					ringtone.stop();
				}
			}

			Log.e(THIS_FILE,"Ringer thread exiting");
		}
	}

	/**
	 * Vibrates in cycles until stopVibrator interrupts it.
	 */
	private class VibratorThread extends Thread {
		@Override
		public void run() {
			try {
					// Vibrate...
					do {
						// vibrate() returns at once, so the sleep below covers both the 1000 ms
						// buzz and the 1000 ms pause.
						vibrator.vibrate(VIBRATE_LENGTH);// vibrator.cancel() stop this vibrate..
						Thread.sleep((VIBRATE_LENGTH) + PAUSE_LENGTH);
					}while (true);
			} catch (InterruptedException e) {
				Log.e(THIS_FILE,"Vibrator thread interrupt");
			} finally {
				// Cancels any buzz still in progress when the thread ends, whether it ended by
				// interrupt or otherwise.
				vibrator.cancel();
			}

			Log.e(THIS_FILE,"Vibrator thread exiting");
		}
	}


}
