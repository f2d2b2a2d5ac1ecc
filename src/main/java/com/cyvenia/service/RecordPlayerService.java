/*
 * Runs as a background service that takes commands by broadcast, then records or plays voice
 * clips, uploads local files, downloads remote ones, and reports each step back as a status
 * broadcast. CommandReceiver reads an integer "cmd" extra and dispatches on it. Playback and
 * recording go through one RecorderPlayerVoice_Service held in recorderplayer_file, which each new
 * play or record stops and replaces. Every upload or download runs its Runnable on a fresh thread.
 * Results go out on the "..._STATUS" action with "cmd" as a string of the same constants, mostly
 * through rebackchat_session. date_str, xmpp_chat_filepath and file_proxyaddress are shared fields
 * refreshed per command or start, and served() reads them.
 */
package com.cyvenia.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.IBinder;
import android.widget.Toast;

import com.cyvenia.R;
import com.cyvenia.ui.chat_session;
import com.cyvenia.utils.HttpDownLoad;
import com.cyvenia.utils.Http_upload;
import com.cyvenia.utils.Log;
import com.cyvenia.utils.OperationFileHelper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.codec.binary.Hex;

public class RecordPlayerService extends Service {
	/**
	 * The same codes travel two ways: as the int "cmd" extra of incoming commands and, turned into
	 * a string, as the "cmd" extra of outgoing status broadcasts. Codes with no case in the
	 * receiver's switch, such as CMD_PAUSE, are ignored there.
	 */
	public final static int CMD_PLAY = 0;
	public final static int CMD_PAUSE = 1;
	public final static int CMD_STOP = 2;
	public final static int CMD_RECORD_START = 3;
	public final static int CMD_RECORD_STOP = 4;

	/**
	 * Codes 5 to 15 mark phases of uploads and downloads. CMD_HTTP_UPLOAD_HEART is sent every two
	 * seconds while an image upload runs, so a listener can tell it is still alive.
	 */
	public final static int CMD_HTTP_UPLOAD_START = 5;
	public final static int CMD_HTTP_UPLOAD_FINISH = 6;
	public final static int CMD_HTTP_DOWNLOAD_START = 7;
	public final static int CMD_HTTP_DOWNLOAD_FINISH = 8;
	public final static int CMD_PLAYER_PROGRESS = 9;
	public final static int CMD_GET_RECORD_SIZE = 10;
	public final static int CMD_HTTP_UPLOAD_PHOTO_START = 11;
	public final static int CMD_HTTP_UPLOADPHOTO_FINISH = 12;
	public final static int CMD_HTTP_UPLOAD_LOCATION_START = 13;
	public final static int CMD_HTTP_UPLOAD_LOCATION_FINISH = 14;
	public final static int CMD_HTTP_UPLOAD_HEART = 15;
    public final static int HTTP_RELOAD_STRICKER_ANIMATION = 16;

	private static final String THIS_FILE = "RecordPlayerService";
	/**
	 * Folder part of served() URLs, in the form "/yyyy/MM/" from formatdate. It is set in onCreate
	 * and reset on every received command.
	 */
	String date_str = null;

    /**
     * Cache folders that HTTP_RELOAD_STRICKER_ANIMATION deletes recursively. They are computed
     * here and again in onCreate.
     */
    String sticker_filepath = Environment.getExternalStorageDirectory().toString()
            + "/.cyvenia/stricker/";
    String animation_filepath = Environment.getExternalStorageDirectory().toString()
            + "/.cyvenia/animation/";

	/**
	 * Gives the timestamp text that is combined with the millisecond clock and hashed to form new
	 * recording and download file names.
	 */
	private final DateFormat formatter = new SimpleDateFormat(
			"yyyy-MM-dd-HH-mm-ss");

	/**
	 * Returning null means no client can bind, so the service is driven only by start calls and by
	 * broadcasts to CommandReceiver.
	 */
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	/**
	 * Registered in onCreate and unregistered in onDestroy. Both must stay paired, because
	 * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered.
	 */
	CommandReceiver doCommand = null;

	public void onCreate() {
		super.onCreate();
		doCommand = new CommandReceiver();
		// Set here so that served() has a month folder even before the first command arrives.
		date_str = formatdate.format(new Date());
		IntentFilter intentFilter = new IntentFilter();
		intentFilter
				.addAction("com.cyvenia.phone.ACTION_XMPP_CHAT_RECORD_PLAYER");

        sticker_filepath = Environment.getExternalStorageDirectory().toString()
                + "/.cyvenia/stricker/";
        animation_filepath = Environment.getExternalStorageDirectory().toString()
                + "/.cyvenia/animation/";


		// Only senders signed as this app hold the permission, so no other app can command uploads.
		this.registerReceiver(doCommand, intentFilter, "com.cyvenia.permission.COMMAND", null);

		// This listener is put on each player after prepare() in startPlaying, replacing the inner
		// one. It first sends a last progress broadcast with Playend set to 1, then stops. The
		// order matters: stopPlaying resets Playend to 0 and releases mPlayer, which would make
		// updateUi send nothing.
		completed = new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer paramMediaPlayer) {
				if (recorderplayer_file != null) {
					recorderplayer_file.Playend = 1;
					recorderplayer_file.updateUi();
					recorderplayer_file.stopPlaying();
				}
			}
		};


	}

	/**
	 * Until the first start command arrives, file_proxyaddress stays "", so served() yields only
	 * the date folder and the file stem, with no server prefix.
	 */
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (getResources() != null)
			file_proxyaddress = getResources().getString(R.string.file_proxyaddress);
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Clears the library flag and removes the command receiver, so no broadcast reaches this
	 * instance after it is destroyed.
	 */
	public void onDestroy() {
		super.onDestroy();
		haveloadlib=0;
		this.unregisterReceiver(doCommand);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	/** Where the file server serves an upload: the upload drops .mp3, .jpg and .mp4 from the name. */
	String served(String name) {
		// Worked example: with proxy "P", date_str "/Y/M/" and name "abc.mp3", the result is
		// "P/Y/M/abc". replace removes every occurrence, not just a suffix, so "a.mp3.jpg" also
		// becomes "a". name must not be null, because replace would throw NullPointerException.
		return file_proxyaddress + date_str + name.replace(".mp3", "").replace(".jpg", "").replace(".mp4", "");
	}

	/**
	 * Holds "" until the first command; the receiver then sets it to the app folder on external
	 * storage, ending in "/".
	 */
	String xmpp_chat_filepath = "";
	private final DateFormat formatdate = new SimpleDateFormat("/yyyy/MM/");
	String file_proxyaddress = "";

	/**
	 * Set to 1 before the load is tried, so mp3lame is attempted at most once per service
	 * instance, even when the load fails.
	 */
	int haveloadlib = 0;
	/**
	 * The one live recorder or player. CMD_PLAY and CMD_RECORD_START stop it and replace it; the
	 * stop and upload commands work on whatever it currently holds.
	 */
	RecorderPlayerVoice_Service recorderplayer_file = null;

	public class CommandReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, Intent intent) {
			// The native library is loaded lazily, on the first broadcast rather than in onCreate.
			// UnsatisfiedLinkError is swallowed, so a missing library leaves the flag at 1 and
			// logs nothing.
			if (haveloadlib == 0) {
				haveloadlib = 1;
				try {
					System.loadLibrary("mp3lame");
				} catch (UnsatisfiedLinkError e) {
				} catch (Exception e) {
					Log.e(THIS_FILE,
							"We have a problem with the current stack....", e);
				}
			}

			// Recomputed on every command. Recorder and download code read it later as the default
			// folder, so it must be set before those objects are built.
			xmpp_chat_filepath = Environment.getExternalStorageDirectory()
					.toString() + "/.cyvenia/";
			// the month's folder on the file server, as at this upload
			date_str = formatdate.format(new Date());

			// A missing sender defaults to "android". The value goes to the recorder and upload
			// runnables and comes back in the download-finished broadcast.
			String Sendernumber = intent.getStringExtra("Sendernumber");
			if (Sendernumber == null)
				Sendernumber = "android";
			Log.d(THIS_FILE, "CommandReceiver Sendernumber:" + Sendernumber);

			// The default of -1 matches no case, so an intent without "cmd" does nothing after the
			// setup above.
			int ret = intent.getIntExtra("cmd", -1);
			switch (ret) {
			case CMD_PLAY: {
				String fileaddr = intent.getStringExtra("fileaddr");
				String sFilename = intent.getStringExtra("Filename");
				Log.d(THIS_FILE, "CMD_PLAY fileaddr::" + fileaddr);
				Log.d(THIS_FILE, "CMD_PLAY sFilename::" + sFilename);
				// Any earlier clip is torn down first. stopPlaying sends CMD_STOP if a player
				// exists, and stopRecording closes an active recorder, so two media objects never
				// run at once.
				if (recorderplayer_file != null) {
					recorderplayer_file.stopPlaying();
					try {
						recorderplayer_file.stopRecording();
					} catch (IOException e) {
						e.printStackTrace();
					}
					recorderplayer_file = null;
				}
				// For type "play" the constructor skips name generation, so fileaddr plus Filename
				// must already name the file to play. The 30000 ms cap only matters for recording,
				// so it has no effect here.
				recorderplayer_file = new RecorderPlayerVoice_Service(context,
						fileaddr, sFilename, "Demo User", "player test",
						"play", 30000);
				// run() is called directly, not on a thread, so prepare() runs on the thread that
				// delivers the broadcast (the main thread when no handler is given at
				// registration).
				recorderplayer_file.run();
			}
				break;
			// Stops playback only. A recording in progress keeps running until CMD_RECORD_STOP.
			case CMD_STOP:
				if (recorderplayer_file != null) {
					recorderplayer_file.stopPlaying();

				}
				break;
			case CMD_RECORD_START: {
				if (recorderplayer_file != null) {
					recorderplayer_file.stopPlaying();
					try {
						recorderplayer_file.stopRecording();
					} catch (IOException e) {
						e.printStackTrace();
					}
					recorderplayer_file = null;
				}
				// Missing extras become "". In the constructor this triggers the defaults: a
				// Filename of length 1 or less gets a generated hashed name, and a folder shorter
				// than 2 characters becomes xmpp_chat_filepath.
				String str = intent.getStringExtra("filepath");
				String Filename = intent.getStringExtra("Filename");
                String actionstr = intent.getStringExtra("animation");
                if (actionstr == null)
                    actionstr = "";
				if (str == null)
					str = "";
				if (Filename == null)
					Filename = "";
                // "animation" records the same way as "record". The only difference is that
                // UpdateTime sends no size ticks for it, because that thread only checks for
                // "play" and "record".
                if (actionstr != null && actionstr.equalsIgnoreCase("animation")) {
                    recorderplayer_file = new RecorderPlayerVoice_Service(context, str,
                            Filename, Sendernumber,
                            "player test", "animation",2*60*1000);
                }
                else {
                    // The cap is 2*60*1000 = 120000 ms. When it is reached, the recorder's info
                    // listener stops the recording on its own.
                    recorderplayer_file = new RecorderPlayerVoice_Service(context, str,
                            Filename, Sendernumber,
                            "player test", "record",2*60*1000);
                }
				recorderplayer_file.run();
				Log.d(THIS_FILE, "CMD_RECORD_START" + "  Sendernumber:"
						+ Sendernumber + " filepath:" + str + " Filename:"
						+ Filename);
			}
				break;
			// Stops the recording, then uploads the file only when it exists and SendMsg is "PTT".
			// If the recorder already stopped itself at its cap, stopRecording does nothing and
			// the upload still goes ahead.
			case CMD_RECORD_STOP: {
				if (recorderplayer_file != null) {
					try {
						recorderplayer_file.stopRecording();
					} catch (IOException e) {
						e.printStackTrace();
					}

					String SendMsg = intent.getStringExtra("SendMsg");
					String subject = intent.getStringExtra("subject");

					HashMap<String, Object> map = new HashMap<String, Object>();
					// The folder and name are joined with no separator, so this relies on the
					// folder string ending in "/", as xmpp_chat_filepath does.
					File file = new File(
							recorderplayer_file.GetFilePath()
									+ recorderplayer_file.GetFilename());
					Log.d(THIS_FILE, "CMD_RECORD_STOP ACTION_UP file:"
							+ recorderplayer_file.GetFilePath()
							+ recorderplayer_file.GetFilename());
					Log.d(THIS_FILE, "CMD_RECORD_STOP ACTION_UP:file length"
							+ file.length());
					Log.d(THIS_FILE, "CMD_RECORD_STOP ACTION_UP:file size"
							+ recorderplayer_file.Getfilesize());

					if (file != null && file.exists()
							&& SendMsg.equalsIgnoreCase("PTT")) {

						// Size in whole kilobytes, rounded down and at least 1. For example, 800
						// bytes gives 0, which becomes 1; 2600 bytes gives 2.
						long filesize = file.length() / 1024;
						if (filesize <= 0)
							filesize = 1;
						String sendhttpname = recorderplayer_file.GetFilename();
						map.put("Filename", recorderplayer_file.GetFilename());
						map.put("filepath", recorderplayer_file.GetFilePath());
						map.put("subject", subject);
						map.put("filesize", String.valueOf(filesize));
						map.put("thumbnailurl", "local");
						map.put("filetype", "acc");
						map.put("SendMsg", SendMsg);
						map.put("tomp3", "1");
						// The URL the server will serve the clip from, built before the upload and
						// sent with the START and FINISH broadcasts.
						map.put("fileurl", served(sendhttpname));
						// The constructor sends CMD_HTTP_UPLOAD_START at once on this thread. The
						// new thread then does the upload and sends CMD_HTTP_UPLOAD_FINISH.
						SendFileToServerByHttp httpsend = new SendFileToServerByHttp(
								recorderplayer_file.GetFilePath(),
								recorderplayer_file.GetFilename(), Sendernumber,
								SendMsg, map);
						Thread t = new Thread(httpsend);
						t.start();
						Log.d(THIS_FILE,
								"PlayRecordReceiver:CMD_RECORD_STOPsendhttp Sendernumber:"
										+ Sendernumber);
					}

				}
			}
				break;
			// Closes any recording first so the file is complete before it is read.
			// recorderplayer_file is kept, so a later CMD_RECORD_STOP still finds it.
			case CMD_HTTP_UPLOAD_START: {
				if (recorderplayer_file != null) {
					try {
						recorderplayer_file.stopRecording();
					} catch (IOException e) {
						e.printStackTrace();
					}

				}
				String FilePath = intent.getStringExtra("fileaddr");
				String Filename = intent.getStringExtra("Filename");
				String SendMsg = intent.getStringExtra("SendMsg");
				String subject = intent.getStringExtra("subject");
				String filetype = intent.getStringExtra("filetype");
				Log.e(THIS_FILE, "CMD_HTTP_UPLOAD_STARTsendhttp FilePath:"
						+ FilePath + Filename + " SendMsg:" + SendMsg
						+ " filetype:" + filetype);
				HashMap<String, Object> map = new HashMap<String, Object>();
				File file = new File(FilePath + Filename);
				Log.e(THIS_FILE, "CMD_HTTP_UPLOAD_START:file length"
						+ file.length());
				if (file != null && file.exists()) {
					long filesize = file.length() / 1024;
					if (filesize <= 0)
						filesize = 1;
					map.put("Filename", Filename);
					map.put("filepath", FilePath);
					map.put("subject", subject);
					map.put("filesize", String.valueOf(filesize));
					map.put("thumbnailurl", "local");
					// filetype defaults to "mp3" when the extra is absent or empty.
					if (filetype == null || filetype.length() == 0)
						map.put("filetype", "mp3");
					else
						map.put("filetype", filetype);
					map.put("SendMsg", SendMsg);
					map.put("fileurl", served(Filename));
					SendFileToServerByHttp httpsend = new SendFileToServerByHttp(
							FilePath, Filename, Sendernumber, SendMsg, map);
					Thread t = new Thread(httpsend);
					t.start();
					Log.d(THIS_FILE,
							"CMD_HTTP_UPLOAD_STARTsendhttp Sendernumber:"
									+ Sendernumber);
				}
			}
				break;
			// The start status goes out before the thread is created, so a listener sees
			// CMD_HTTP_DOWNLOAD_START before any download work begins.
			case CMD_HTTP_DOWNLOAD_START: {
				Intent s_intent = new Intent(
						"com.cyvenia.phone.ACTION_XMPP_CHAT_RECORD_PLAYER_STATUS");
				s_intent.putExtra("cmd", String.valueOf(CMD_HTTP_DOWNLOAD_START));
				sendBroadcast(s_intent);

				String fileurl = intent.getStringExtra("fileurl");
				String msgid = intent.getStringExtra("msgid");
				String filetype = intent.getStringExtra("filetype");
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("filetype", filetype);
				Log.e(THIS_FILE, "CMD_HTTP_DOWNLOAD_STARTfiletype:" + filetype);
				// The Filename argument is null here and the constructor never stores it. The
				// downloaded file always gets a freshly generated hashed name.
				DownloadFileToServerByHttp downloadfile = new DownloadFileToServerByHttp(
						context, fileurl, null, Sendernumber, msgid, map);
				Thread t = new Thread(downloadfile);
				t.start();
			}
				break;
			case CMD_HTTP_UPLOAD_PHOTO_START: {
				String FilePath = intent.getStringExtra("fileaddr");
				String Filename = intent.getStringExtra("Filename");
				String Thnumbname = intent.getStringExtra("Thnumbname");
				String SendMsg = intent.getStringExtra("SendMsg");
				String subject = intent.getStringExtra("subject");
				String filetype = intent.getStringExtra("filetype");

                String stickerflagName = intent.getStringExtra("stickername");

				Log.e(THIS_FILE, "CMD_HTTP_UPLOAD_PHOTO_START  sendhttp FilePath:"
						+ FilePath + Filename + " SendMsg:" + SendMsg
						+ " filetype:" + filetype);
				HashMap<String, Object> map = new HashMap<String, Object>();
				File file = new File(FilePath + Filename);
				Log.e(THIS_FILE, "CMD_HTTP_UPLOAD_PHOTO_START length:"
						+ file.length());
				// The upload goes ahead when the file exists, or when subject is "16" even if the
				// file does not. A missing file reports length 0, so filesize becomes 1.
				if ((file != null && file.exists())
						|| (subject != null && subject
								.equals("16"))) {
					long filesize = file.length() / 1024;
					if (filesize <= 0)
						filesize = 1;
                    map.put("stickername", stickerflagName);
					map.put("Filename", Filename);
					map.put("Thnumbname", Thnumbname);
					map.put("filepath", FilePath);
					map.put("subject", subject);
					map.put("filesize", String.valueOf(filesize));
					// Both the thumbnail URL and the full file URL are worked out up front from
					// the names that SendImageToServerByHttp will upload.
					map.put("thumbnailurl", served(Thnumbname));
					map.put("filetype", filetype);
					map.put("SendMsg", SendMsg);
					map.put("fileurl", served(Filename));
					Log.e(THIS_FILE,
							"CMD_HTTP_UPLOAD_PHOTO_START send it length:"
									+ file.length());

					// Uses the six-argument constructor, with Thnumbname as the thumbnail. The
					// thumbnail is uploaded before Filename.
					SendImageToServerByHttp httpsend = new SendImageToServerByHttp(
							FilePath, Thnumbname, Filename, Sendernumber,
							SendMsg, map);
					Thread t = new Thread(httpsend);
					t.start();
					Log.e(THIS_FILE,
							"CMD_HTTP_UPLOAD_PHOTO_STARTsendhttp Sendernumber:"
									+ Sendernumber);
				} else {
					Log.e(THIS_FILE,
							"CMD_HTTP_UPLOAD_PHOTO_START no file exists Sendernumber:"
									+ Sendernumber);
				}
			}
				break;
			// A location message uploads only its thumbnail image, named by Thnumbname. The
			// geolocation text rides along in the map and is echoed back in the status broadcasts.
			case CMD_HTTP_UPLOAD_LOCATION_START: {
				String FilePath = intent.getStringExtra("fileaddr");
				String Thnumbname = intent.getStringExtra("Thnumbname");
				String SendMsg = intent.getStringExtra("SendMsg");
				String subject = intent.getStringExtra("subject");
				String geolocation = intent.getStringExtra("geolocation");

				Log.e(THIS_FILE,
						"CMD_HTTP_UPLOAD_LOCATION_STARTsendhttp FilePath:"
								+ FilePath + Thnumbname + " SendMsg:" + SendMsg);
				HashMap<String, Object> map = new HashMap<String, Object>();
				File file = new File(FilePath + Thnumbname);
				Log.e(THIS_FILE, "CMD_HTTP_UPLOAD_LOCATION_START length:"
						+ file.length());
				if (file != null && file.exists()) {
					long filesize = file.length() / 1024;
					if (filesize <= 0)
						filesize = 1;
					map.put("geolocation", geolocation);
					map.put("Thnumbname", Thnumbname);
					map.put("filepath", FilePath);
					map.put("subject", subject);
					map.put("filesize", String.valueOf(filesize));
					map.put("thumbnailurl", served(Thnumbname));
					map.put("SendMsg", SendMsg);
					SendFileToServerByHttp httpsend = new SendFileToServerByHttp(
							FilePath, Thnumbname, Sendernumber, SendMsg, map);
					Thread t = new Thread(httpsend);
					t.start();
					Log.d(THIS_FILE,
							"CMD_HTTP_UPLOAD_LOCATION_STARTsendhttp Sendernumber:"
									+ Sendernumber);
				}
			}
				break;
            case HTTP_RELOAD_STRICKER_ANIMATION:
            {
                // Deletes the sticker and animation cache folders recursively.
                File stricker = new File(sticker_filepath);
                if (stricker.exists())
                    OperationFileHelper.RecursionDeleteFile(stricker);
                File animation = new File(animation_filepath);
                if (animation.exists())
                    OperationFileHelper.RecursionDeleteFile(animation);
            }
                break;

			}

		}
	}

	/**
	 * Wraps one MediaRecorder or one MediaPlayer for a single file. type picks which one in run().
	 * An UpdateTime thread sends a status broadcast once a second until a stop method sets
	 * timeBool.
	 */
	class RecorderPlayerVoice_Service implements Runnable {
		public static final String UPDATE_STATUS = "cyvenia.ACTION_UI_UPDATE";
		/**
		 * A tick counter: it starts at 1 and rises by one with each once-a-second broadcast during
		 * recording, so it tracks seconds elapsed, not bytes.
		 */
		int recordfilesize = 1;
		// 组件
		private MediaRecorder mRecorder = null;
		private MediaPlayer mPlayer = null;

		Context RecorderPlayercontext = null;
		// 标记何时停止记录时间并更新界面
		public boolean timeBool = false;

		UpdateTime updateTime = null;
		// 播放结束
		public int Playend = 0;
		int max_duration_ms;
		/**
		 * Filled by stopRecording from getMaxAmplitude, which is the peak amplitude since the last
		 * call, not a byte count.
		 */
		int filesize = 0;

		public RecorderPlayerVoice_Service(final Context context,
				String FileAddr, String Filename, String Sendernumber,
				String SendMsg, String type,int max_duration_ms) {
			this.FileAddr = FileAddr;
			this.Filename = Filename;
			this.type = type;
			this.max_duration_ms=max_duration_ms;

			RecorderPlayercontext = context;
			// updateTime is always null at this point, so type alone picks the branch: "play" uses
			// the given path as it is, and any other type sets up a new recording target.
			if (updateTime == null && type.equalsIgnoreCase("play")) {
				Log.e(THIS_FILE, "server start");
			} else {
				recordfilesize = 1;
				// The generated name is the MD5 hex of the "yyyy-MM-dd-HH-mm-ss" time plus "-" and
				// the epoch milliseconds, with ".mp3" appended: 32 hex characters and the
				// extension.
				long timemill = System.currentTimeMillis();
				String filetime = formatter.format(new Date());
				String filename = filetime + "-" + timemill;
				filename = gethashstring(filename) + ".mp3";
				if (filename == null) {
					filename = filetime + "-" + timemill + ".mp3";
				}
				// A caller-supplied name is kept unless it is empty or one character long.
				if (this.Filename.length() <= 1)
					this.Filename = filename;

				String audiopath = xmpp_chat_filepath;
				if (this.FileAddr == null || this.FileAddr.length() < 2)
					this.FileAddr = audiopath;
				// The folder is created up front, because the recorder cannot create its output
				// file inside a folder that does not exist.
				File path = new File(this.FileAddr);
				if (!path.exists()) {
					path.mkdirs();
				}
			}
			Log.e(THIS_FILE, "RecorderPlayerVoice FileAddr1 :" + this.FileAddr
					+ this.Filename + " type:" + this.type);

		}

		/**
		 * When the object is garbage collected, any recorder or player it still holds is stopped.
		 */
		@Override
		protected void finalize() throws Throwable {
			super.finalize();
			this.stopRecording();
			this.stopPlaying();
		}

		// 通过fileaddr和Filename拼连本地文件的路径
		private String FileAddr;
		private String Filename;
		private String type;

		public int Getfilesize() {
			return filesize;
		}

		public String GetFilename() {
			return Filename;
		}

		public String GetFilePath() {
			return FileAddr;
		}

		/**
		 * Order of steps: data source, a blocking prepare(), then the service-level completion
		 * listener, then start. Only after that come the CMD_PLAY broadcast with the duration and
		 * the ticker. If prepare fails, no status broadcast is sent.
		 */
		private void startPlaying() {
			Playend = 0;
			Log.d(THIS_FILE, "startPlaying FileAddr:" + FileAddr + " :"
					+ Filename);
			mPlayer = new MediaPlayer();
			// This listener is replaced by completed after prepare(), so in practice completion is
			// handled by the service-level listener.
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				public void onCompletion(MediaPlayer mp) {
					stopPlaying();
					Log.i(THIS_FILE, " mPlayer  release");

				}
			});
			try {

				mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mPlayer.setDataSource(FileAddr + Filename);
				Log.e(THIS_FILE, " FileAddr 2:" + FileAddr + Filename);
				mPlayer.prepare();
				mPlayer.setOnCompletionListener(completed);

				mPlayer.start();
				{
					Intent s_intent = new Intent(
							"com.cyvenia.phone.ACTION_XMPP_CHAT_RECORD_PLAYER_STATUS");
					s_intent.putExtra("cmd", String.valueOf(CMD_PLAY));
					// Duration is in milliseconds, as returned by getDuration.
					s_intent.putExtra("Duration", mPlayer.getDuration());
					updateTime = new UpdateTime();
					updateTime.start();
					sendBroadcast(s_intent);
				}
			} catch (IOException e) {
				Log.d(THIS_FILE, "startPlaying prepare() failed");
			} catch (IllegalStateException e) {
			}
		}

		/**
		 * Sends CMD_STOP with the duration before release(), because getDuration needs a live
		 * player. Setting timeBool ends the ticker within about one second. With no player, it
		 * returns after only resetting the flags.
		 */
		public void stopPlaying() {
			{
				Playend = 0;
				timeBool = true;
				if (mPlayer == null)
					return;
				Intent s_intent = new Intent(
						"com.cyvenia.phone.ACTION_XMPP_CHAT_RECORD_PLAYER_STATUS");
				s_intent.putExtra("cmd", String.valueOf(CMD_STOP));
				s_intent.putExtra("Duration", mPlayer.getDuration());

				sendBroadcast(s_intent);
			}

			if (mPlayer != null) {
				mPlayer.release();
				mPlayer = null;
			}

		}

		/**
		 * MediaRecorder's setters must come in this order: source, output format, output file,
		 * maximum duration, then the encoder (only after the format), then prepare before start.
		 * Moving any of them makes the call throw IllegalStateException.
		 */
		private void startRecording() {

			mRecorder = new MediaRecorder();
			// Any info event, whether the duration cap, a size cap or anything else, stops the
			// recording. The file then stays on disk until CMD_RECORD_STOP uploads it.
			mRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
				public void onInfo(MediaRecorder mr, int what, int extra) {
					Log.d(THIS_FILE, "setOnInfoListener what:" + what);
					if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
						Log.d(THIS_FILE,
								"MEDIA_RECORDER_INFO_MAX_DURATION_REACHED extra:"
										+ extra);
					} else if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
						Log.d(THIS_FILE,
								"MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED extra:"
										+ extra);
					} else {
						Log.d(THIS_FILE, "MEDIA_RECORDER_INFO_UNKNOWN extra:"
								+ extra);
					}
					try {
						stopRecording();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			});
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			// The output is AAC in a 3GPP container, mono at 8000 Hz, even though the constructor
			// gives the file an .mp3 name.
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);

			mRecorder.setOutputFile(FileAddr + Filename);
			mRecorder.setMaxDuration(max_duration_ms);
			Log.d(THIS_FILE,"FileAddr :" + FileAddr + Filename+" max_duration_ms:"+max_duration_ms);

			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mRecorder.setAudioChannels(1);
			mRecorder.setAudioSamplingRate(8000);

			try {
				mRecorder.prepare();
				mRecorder.start();
				updateTime = new UpdateTime();
				updateTime.start();
			} catch (IllegalStateException e) {
				Toast.makeText(
						RecordPlayerService.this,
						"startRecording start failed,Your mic have used by other application ",
						Toast.LENGTH_LONG).show();
				Log.d(THIS_FILE, "startRecording prepare() failed");
				Log.d(THIS_FILE, "startRecording start() failed");
			} catch (IOException e) {
				Toast.makeText(
						RecordPlayerService.this,
						"startRecording start failed,Your mic have used by other application ",
						Toast.LENGTH_LONG).show();
				Log.d(THIS_FILE, "startRecording prepare() failed");

				Log.d(THIS_FILE, "startRecording start() failed");
			}

		}

		/*
		 * 停止录音，当遇到用户释放按钮或是按钮的时间到达时就会停止
		 */
		public void stopRecording() throws IOException {
			// The amplitude is read before stop(), while the recorder can still answer. stop()
			// throws RuntimeException when no valid audio was captured, for example on a stop
			// right after start; the catch then just drops the reference.
			timeBool = true;
			if (mRecorder != null) {
				filesize = mRecorder.getMaxAmplitude();
				try {
					mRecorder.stop();
					mRecorder.reset(); // You can reuse the object by going
										// back to setAudioSource() step
					mRecorder.release(); // Now the object cannot be reused
					mRecorder = null;
				} catch (RuntimeException e) {
					mRecorder = null;
				}
			}
		}

		/**
		 * Returns the peak amplitude since the last call, or 0 when no recorder is active.
		 */
		public int GetRecordFileSize() {
			if (mRecorder != null) {
				return mRecorder.getMaxAmplitude();
			}

			return 0;
		}

		/**
		 * Sends CMD_PLAYER_PROGRESS with the duration, the position in milliseconds and Playend.
		 * If the player is in a state where getCurrentPosition throws, it returns without
		 * broadcasting.
		 */
		private void updateUi() {

			if (mPlayer != null) {
				Intent intent = new Intent(
						"com.cyvenia.phone.ACTION_XMPP_CHAT_RECORD_PLAYER_STATUS");
				int currentPosition;
				try {
					System.out.println("getDuration:" + mPlayer.getDuration());
					System.out.println("getCurrentPosition:"
							+ mPlayer.getCurrentPosition());

					currentPosition = mPlayer.getCurrentPosition();
				} catch (Exception e) {
					return;
				}

				intent.putExtra("Duration", mPlayer.getDuration());
				intent.putExtra("currentposition", currentPosition);
				intent.putExtra("Playend", Playend);
				intent.putExtra("cmd", String.valueOf(CMD_PLAYER_PROGRESS));
				sendBroadcast(intent);

			}
		}

		/**
		 * Sends the counter and then increments it, so successive ticks carry 1, 2, 3 and so on.
		 * Nothing is sent once the recorder is gone.
		 */
		private void UpdateRecordFileSize() {
			if (mRecorder != null) {

				Intent intent = new Intent(
						"com.cyvenia.phone.ACTION_XMPP_CHAT_RECORD_PLAYER_STATUS");
				try {
					System.out.println("recordfilesize:" + recordfilesize);
				} catch (Exception e) {
					return;
				}
				intent.putExtra("recordfilesize", recordfilesize++);
				intent.putExtra("Playend", Playend);
				intent.putExtra("cmd", String.valueOf(CMD_GET_RECORD_SIZE));
				sendBroadcast(intent);

			}
		}

		/**
		 * Starts work according to type. Any type other than the three listed does nothing.
		 */
		@Override
		public void run() {
			if (type.equalsIgnoreCase("record")) {
				startRecording();
			} else if (type.equalsIgnoreCase("play")) {
				startPlaying();
			} else if (type.equalsIgnoreCase("animation")) {
				startRecording();
			}

		}

		/**
		 * Loops with a one-second sleep until timeBool is true. Exceptions are printed and the
		 * loop goes on.
		 */
		private class UpdateTime extends Thread {
			public void run() {
				while (!timeBool) {
					try {
						if (type.equalsIgnoreCase("play")) {
							updateUi();
						} else if (type.equalsIgnoreCase("record")) {
							UpdateRecordFileSize();
						}
						Thread.sleep(1000);// 线程暂停1秒，单位毫秒
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				timeBool = false;
				Log.e(THIS_FILE, "server thread over.");
			}
		}
	}

	/**
	 * Built in onCreate and attached to each player in startPlaying, so it must exist before any
	 * play command arrives.
	 */
	MediaPlayer.OnCompletionListener completed = null;

	/**
	 * Copies only the listed keys from map into the status intent, each cast to String, so any
	 * other key is not sent. "thumnailurl" and "thumbnailurl" are checked as separate keys. A null
	 * or empty map sends just "cmd".
	 */
	private void rebackchat_session(String status, HashMap<String, Object> map) {
		Intent s_intent = new Intent(
				"com.cyvenia.phone.ACTION_XMPP_CHAT_RECORD_PLAYER_STATUS");
		s_intent.putExtra("cmd", status);
		Log.e(THIS_FILE, "rebackchat_sessionstatus:" + status);
		if (map != null && map.size() > 0) {
			if (map.get("geolocation") != null)
				s_intent.putExtra("geolocation",
						(String) map.get("geolocation"));
            if (map.get("stickername") != null)
                s_intent.putExtra("stickername",(String) map.get("stickername"));
			if (map.get("Thnumbname") != null)
				s_intent.putExtra("Thnumbname", (String) map.get("Thnumbname"));
			if (map.get("filepath") != null)
				s_intent.putExtra("filepath", (String) map.get("filepath"));
			if (map.get("Filename") != null)
				s_intent.putExtra("Filename", (String) map.get("Filename"));
			if (map.get("SendMsg") != null)
				s_intent.putExtra("SendMsg", (String) map.get("SendMsg"));

			if (map.get("uploadresult") != null)
				s_intent.putExtra("uploadresult",
						(String) map.get("uploadresult"));
			if (map.get("subject") != null)
				s_intent.putExtra("subject", (String) map.get("subject"));
			if (map.get("thumnailurl") != null)
				s_intent.putExtra("thumnailurl", (String) map.get("thumnailurl"));
			if (map.get("filesize") != null)
				s_intent.putExtra("filesize", (String) map.get("filesize"));

			if (map.get("fileurl") != null)
				s_intent.putExtra("fileurl", (String) map.get("fileurl"));

			if (map.get("receipt") != null)
				s_intent.putExtra("receipt", (String) map.get("receipt"));
			if (map.get("filetype") != null)
				s_intent.putExtra("filetype", (String) map.get("filetype"));
			if (map.get("thumbnailurl") != null)
				s_intent.putExtra("thumbnailurl",
						(String) map.get("thumbnailurl"));

			if (map.get("groupinfo") != null)
				s_intent.putExtra("groupinfo", (String) map.get("groupinfo"));
			if (map.get("piclist") != null)
				s_intent.putExtra("piclist", (String) map.get("piclist"));
		}
		sendBroadcast(s_intent);
	}

	/**
	 * Uploads one file while a timer sends heartbeats. Unlike SendImageToServerByHttp, the timer
	 * is scheduled in the constructor and there is no wait for the chat session.
	 */
	class SendImageToServerByHttp_back implements Runnable {
		private String FileAddr;
		private String Filename;

		HashMap<String, Object> map;
		/**
		 * A snapshot of the map taken at construction. Timer broadcasts therefore never carry
		 * "uploadresult".
		 */
		private final HashMap<String, Object> mapp = new HashMap<String, Object>();

		Timer mTimer;
		TimerTask mTimerTask;
		Calendar starup;
		Calendar nowup;

		public SendImageToServerByHttp_back(String FileAddr, String Filename,
				String Sendernumber, String SendMsg,
				HashMap<String, Object> map) {
			this.FileAddr = FileAddr;
			this.Filename = Filename;

			this.map = new HashMap<String, Object>();
			if (map != null)
				this.map.putAll(map);

			starup = Calendar.getInstance();

			mapp.putAll(map);
			mTimer = new Timer();
			mTimerTask = new TimerTask() {
				@Override
				public void run() {
					nowup = Calendar.getInstance();
					// The first tick comes after 1 s, then one every 2 s. Once 180 s have passed,
					// the tick cancels the timer and sends FINISH. The HEART below still goes out
					// in that same tick, right after FINISH.
					if ((nowup.getTimeInMillis() - starup.getTimeInMillis()) / 1000 >= 3 * 60) {
						mTimer.cancel();
						mTimerTask.cancel();
						rebackchat_session(
								String.valueOf(RecordPlayerService.CMD_HTTP_UPLOAD_FINISH),
								mapp);
					}
					rebackchat_session(
							String.valueOf(RecordPlayerService.CMD_HTTP_UPLOAD_HEART),
							mapp);
				}
			};

			// Schedules heartbeats: the first after 1000 ms, then one every 2000 ms.
			mTimer.schedule(mTimerTask, 1000, 2000);

		}

		@Override
		public void run() {
			if (!isNetworkAvailable(RecordPlayerService.this)) {
				map.put("uploadresult", "false");

				mTimer.cancel();
				mTimerTask.cancel();
				rebackchat_session(
						String.valueOf(RecordPlayerService.CMD_HTTP_UPLOAD_FINISH),
						map);
			} else {
				try {

					int ret = Http_upload.UpLoadFileToServer(FileAddr + Filename,
							RecordPlayerService.this);
					if (ret == -1) {
						map.put("uploadresult", "false");
					} else {
						map.put("uploadresult", "true");
					}
					mTimer.cancel();
					mTimerTask.cancel();
					rebackchat_session(
							String.valueOf(RecordPlayerService.CMD_HTTP_UPLOAD_FINISH),
							map);
				} catch (Exception e) {
					map.put("uploadresult", "false");
					rebackchat_session(
							String.valueOf(RecordPlayerService.CMD_HTTP_UPLOAD_FINISH),
							map);
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Uploads an optional thumbnail and then the main file. START is sent from the constructor, on
	 * the caller's thread; the heartbeat timer, the wait and the uploads happen in run().
	 */
	class SendImageToServerByHttp implements Runnable {
		private String FileAddr;
		private String Filename;
		private String ThumbFilename = null;

		HashMap<String, Object> map;
		private final HashMap<String, Object> mapp = new HashMap<String, Object>();

		Timer mTimer;
		TimerTask mTimerTask;
		Calendar starup;
		Calendar nowup;

		public SendImageToServerByHttp(String FileAddr, String ThumbFilename,
				String Filename, String Sendernumber, String SendMsg,
				HashMap<String, Object> map) {
			this.FileAddr = FileAddr;
			this.Filename = Filename;
			this.ThumbFilename = ThumbFilename;

			this.map = new HashMap<String, Object>();
			if (map != null)
				this.map.putAll(map);

			starup = Calendar.getInstance();

			// The snapshot the timer sends, without any later "uploadresult".
			mapp.putAll(map);
			mTimer = new Timer();

			mTimerTask = new TimerTask() {
				@Override
				public void run() {
					nowup = Calendar.getInstance();
					if ((nowup.getTimeInMillis() - starup.getTimeInMillis()) / 1000 >= 3 * 60) {
						mTimer.cancel();
						mTimerTask.cancel();
						rebackchat_session(
								String.valueOf(RecordPlayerService.CMD_HTTP_UPLOAD_FINISH),
								mapp);
					}
					rebackchat_session(
							String.valueOf(RecordPlayerService.CMD_HTTP_UPLOAD_HEART),
							mapp);
				}
			};

			rebackchat_session(
					String.valueOf(RecordPlayerService.CMD_HTTP_UPLOAD_START),
					map);
		}

		public SendImageToServerByHttp(String FileAddr, String Filename,
				String Sendernumber, String SendMsg,
				HashMap<String, Object> map) {
			this.FileAddr = FileAddr;
			this.Filename = Filename;

			this.map = new HashMap<String, Object>();
			if (map != null)
				this.map.putAll(map);

			starup = Calendar.getInstance();

			mapp.putAll(map);
			mTimer = new Timer();
			mTimerTask = new TimerTask() {
				@Override
				public void run() {
					nowup = Calendar.getInstance();
					if ((nowup.getTimeInMillis() - starup.getTimeInMillis()) / 1000 >= 3 * 60) {
						mTimer.cancel();
						mTimerTask.cancel();
						rebackchat_session(
								String.valueOf(RecordPlayerService.CMD_HTTP_UPLOAD_FINISH),
								mapp);
					}
					rebackchat_session(
							String.valueOf(RecordPlayerService.CMD_HTTP_UPLOAD_HEART),
							mapp);
				}
			};

			rebackchat_session(
					String.valueOf(RecordPlayerService.CMD_HTTP_UPLOAD_START),
					map);
		}

		@Override
		public void run() {
			Log.e(THIS_FILE, "SendImageToServerByHttp enter thread:" + FileAddr
					+ ThumbFilename);
			// The timer starts only when the thread runs, so heartbeats begin about a second after
			// that, not at construction.
			mTimer.schedule(mTimerTask, 1000, 2000);
			int cnt = 0;
			// wait up to 20 seconds for the chat session to come up
			while (chat_session.chat_is_on == 0 && cnt < 20) {
				cnt++;
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// Sent after the wait for the chat session, whether or not it came up within the 20
			// tries.
			rebackchat_session(
					String.valueOf(RecordPlayerService.CMD_HTTP_UPLOAD_HEART),
					map);

			if (!isNetworkAvailable(RecordPlayerService.this)) {
				map.put("uploadresult", "false");

				mTimer.cancel();
				mTimerTask.cancel();
				rebackchat_session(
						String.valueOf(RecordPlayerService.CMD_HTTP_UPLOAD_FINISH),
						map);
			} else {
				Log.e(THIS_FILE, "SendImageToServerByHttp ThumbFilename:"
						+ FileAddr + ThumbFilename);
				try {

					// The thumbnail goes first. A result of -1 ends the run with FINISH and
					// "false" before the main file is sent; any other value counts as success.
					if (ThumbFilename != null) {
						int ret = Http_upload.UpLoadFileToServer(FileAddr + ThumbFilename,
								RecordPlayerService.this);
						if (ret == -1) {
							map.put("uploadresult", "false");
							mTimer.cancel();
							mTimerTask.cancel();
							rebackchat_session(
									String.valueOf(RecordPlayerService.CMD_HTTP_UPLOAD_FINISH),
									map);
							return;
						}
					}
					rebackchat_session(
							String.valueOf(RecordPlayerService.CMD_HTTP_UPLOAD_HEART),
							map);
					Log.e(THIS_FILE, "SendImageToServerByHttp Filename:"
							+ FileAddr + Filename);
					// Only -1 counts as failure; any other return value sets "uploadresult" to
					// "true".
					int ret = Http_upload.UpLoadFileToServer(FileAddr + Filename,
							RecordPlayerService.this);
					if (ret == -1) {
						map.put("uploadresult", "false");
					} else {
						map.put("uploadresult", "true");
					}
					mTimer.cancel();
					mTimerTask.cancel();
					rebackchat_session(
							String.valueOf(RecordPlayerService.CMD_HTTP_UPLOAD_FINISH),
							map);
				} catch (Exception e) {
					map.put("uploadresult", "false");
					mTimer.cancel();
					mTimerTask.cancel();
					rebackchat_session(
							String.valueOf(RecordPlayerService.CMD_HTTP_UPLOAD_FINISH),
							map);
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Uploads one file, but sends FINISH only on failure: a successful upload sends no status
	 * after the START from the constructor.
	 */
	class SendThumbFileToServerByHttp implements Runnable {
		private String FileAddr;
		private String Filename;

		HashMap<String, Object> map;

		public SendThumbFileToServerByHttp(String FileAddr, String Filename,
				String Sendernumber, String SendMsg,
				HashMap<String, Object> map) {
			this.FileAddr = FileAddr;
			this.Filename = Filename;

			this.map = new HashMap<String, Object>();
			if (map != null)
				this.map.putAll(map);

			rebackchat_session(
					String.valueOf(RecordPlayerService.CMD_HTTP_UPLOAD_START),
					map);
		}

		@Override
		public void run() {

			if (!isNetworkAvailable(RecordPlayerService.this)) {
				map.put("uploadresult", "false");
				rebackchat_session(
						String.valueOf(RecordPlayerService.CMD_HTTP_UPLOAD_FINISH),
						map);
			} else {
				try {

					int ret = Http_upload.UpLoadFileToServer(FileAddr + Filename,
							RecordPlayerService.this);
					if (ret == -1) {
						map.put("uploadresult", "false");
						rebackchat_session(
								String.valueOf(RecordPlayerService.CMD_HTTP_UPLOAD_FINISH),
								map);
					}

				} catch (Exception e) {
					map.put("uploadresult", "false");

					rebackchat_session(
							String.valueOf(RecordPlayerService.CMD_HTTP_UPLOAD_FINISH),
							map);
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * Used for voice clips, general files and location thumbnails. The constructor sends START on
	 * the caller's thread. run() checks the network, uploads, and always ends with FINISH, with
	 * "uploadresult" of "true" or "false".
	 */
	class SendFileToServerByHttp implements Runnable {

		private String FileAddr;
		private String Filename;

		HashMap<String, Object> map;

		public SendFileToServerByHttp(String FileAddr, String Filename,
				String Sendernumber, String SendMsg,
				HashMap<String, Object> map) {
			this.FileAddr = FileAddr;
			this.Filename = Filename;

			this.map = new HashMap<String, Object>();
			if (map != null)
				this.map.putAll(map);

			rebackchat_session(
					String.valueOf(RecordPlayerService.CMD_HTTP_UPLOAD_START),
					map);
		}

		@Override
		public void run() {
			if (!isNetworkAvailable(RecordPlayerService.this)) {
				map.put("uploadresult", "false");
				rebackchat_session(
						String.valueOf(RecordPlayerService.CMD_HTTP_UPLOAD_FINISH),
						map);
			} else {
				try {

					int ret = Http_upload.UpLoadFileToServer(FileAddr + Filename,
							RecordPlayerService.this);
					if (ret == -1) {
						map.put("uploadresult", "false");
					} else {
						map.put("uploadresult", "true");
					}
					rebackchat_session(
							String.valueOf(RecordPlayerService.CMD_HTTP_UPLOAD_FINISH),
							map);
				} catch (Exception e) {
					map.put("uploadresult", "false");
					rebackchat_session(
							String.valueOf(RecordPlayerService.CMD_HTTP_UPLOAD_FINISH),
							map);
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * An AsyncTask whose background step only returns a fixed string; its other hooks just call
	 * super.
	 */
	class DownloadTask extends AsyncTask<Integer, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(Integer... params) {

			return "执行完毕";
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

		}
	}

	/**
	 * Downloads fileurl into the app folder under a generated hashed name, then sends
	 * CMD_HTTP_DOWNLOAD_FINISH. filetype comes from the map and is handed to the download helper.
	 */
	class DownloadFileToServerByHttp implements Runnable {

		private String fileurl;
		private String Sendernumber;
		private String msgid;
		String filetype = "";
		HashMap<String, Object> map;

		public DownloadFileToServerByHttp(final Context context,
				String fileurl, String Filename, String Sendernumber,
				String msgid, HashMap<String, Object> map) {
			this.fileurl = fileurl;
			this.Sendernumber = Sendernumber;
			this.msgid = msgid;
			this.map = new HashMap<String, Object>();
			if (map != null)
				this.map.putAll(map);
		}

		@Override
		public void run() {
			try {

				// The name is built as in the recorder: MD5 hex of the timestamp plus
				// milliseconds, with no extension added here.
				long timemill = System.currentTimeMillis();
				String filetime = formatter.format(new Date());
				if (map != null)
					filetype = (String) map.get("filetype");
				String genfileName = filetime + "-" + timemill;
				genfileName = gethashstring(genfileName);
				if (genfileName == null)
					genfileName = filetime + "-" + timemill;

				// Read when the thread runs. The receiver sets it just before it creates this
				// task.
				String filepath = xmpp_chat_filepath;
				File path = new File(filepath);
				if (!path.exists()) {
					path.mkdirs();
				}
				String sFilename = HttpDownLoad.downloadFileByhttp(fileurl,
						filepath, genfileName, filetype);

				Intent s_intent = new Intent(
						"com.cyvenia.phone.ACTION_XMPP_CHAT_RECORD_PLAYER_STATUS");
				s_intent.putExtra("cmd",
						String.valueOf(CMD_HTTP_DOWNLOAD_FINISH));
				// Filename, sender and folder are added only when the helper returns a name; msgid
				// is always sent, so a listener can match the reply to its message either way. An
				// exception sends nothing at all.
				if (sFilename != null) {
					s_intent.putExtra("Filename", sFilename);
					s_intent.putExtra("Sendernumber", Sendernumber);
					s_intent.putExtra("filepath", filepath);
				}
				s_intent.putExtra("msgid", msgid);

				sendBroadcast(s_intent);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	@SuppressLint("NewApi")
	private String gethashstring(String str) {
		if (str == null)
			return null;

		try {
			MessageDigest messageDigest;
			messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.reset();
			messageDigest.update(str.getBytes(Charset.forName("UTF8")));
			final byte[] digest = messageDigest.digest();
			return new String(Hex.encodeHex(digest));

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * True as soon as any network reports CONNECTED. It returns false when there is no
	 * connectivity manager, no network info, or nothing connected.
	 */
	public static boolean isNetworkAvailable(Context ctx) {

		// 1.获得连接管理器
		ConnectivityManager connectivityManager = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (null == connectivityManager) {
			Log.i(THIS_FILE, "Unavailabel");
			return false;
		} else {
			NetworkInfo info[] = connectivityManager.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						Log.i(THIS_FILE, "Availabel");
						return true;
					}
				}
			}
			Log.i(THIS_FILE, "Unavailabel");
			return false;
		}
	}

}
