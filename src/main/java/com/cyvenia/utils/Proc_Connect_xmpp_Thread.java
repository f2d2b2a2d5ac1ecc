/*
 * Keeps an XMPP session alive on the thread that calls run(). First run() drops any shared
 * connection handle, unless the start state is already 1 and that handle is connected, in which
 * case it returns at once. It then waits one second and builds a new handle from the credentials
 * in shared preferences, logging in if the connection is already up. Finally it enters the
 * watchdog loop built by the constructor. The watchdog polls the shared handle: it refreshes
 * status and log files while logged in, drops the link after a minute in the background, and
 * reconnects once the app is in the foreground again. The start state, handle and watchdog are
 * static, so every instance works on the same connection.
 */
package com.cyvenia.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;

import com.cyvenia.R;
import com.cyvenia.ui.GetPhoneBook;
import com.cyvenia.ui.SipHome;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.conn.util.InetAddressUtils;

public class Proc_Connect_xmpp_Thread implements Runnable {

	protected static final String THIS_FILE = "Proc_Connect_xmpp_Thread";
	/**
	 * Shared start state: only the constructor sets it from its argument, and run() promotes 2 to
	 * 1.
	 */
	public static int isstart = 0;
	/**
	 * Single connection handle shared by all instances; run() replaces it and the watchdog reads
	 * it.
	 */
	public static xmppsetting Xmppsetting_handle = null;
	public static CheckLiveRunnable checklive = null;
	/**
	 * Counts completed log-cleanup passes.
	 */
	static long currtime = 0;
	/**
	 * Consecutive reconnect attempts; reset to 0 on any pass that finds the session logged in.
	 */
	static long reconnecttimes = 0;

	private static String MYLOG_PATH_SDCARD_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/log/";
	/**
	 * Set on the first poll that finds the app in the background while logged in, and cleared
	 * whenever the app is seen in the foreground.
	 */
	boolean have_need_connect = false;
	/**
	 * Only the part before the first "--" is used, giving a "yyyy-MM-dd" day stamp to match
	 * against log file paths.
	 */
	private DateFormat logfile = new SimpleDateFormat("yyyy-MM-dd--HH-mm-ss-SSS");
	long last_log_cleanup = 0;
	long last_online_notice = 0;
	/**
	 * Time of the first background poll; the link is dropped once more than 60000 ms have passed
	 * since then.
	 */
	long goto_background_run = 0;

	/**
	 * A new watchdog is built only when the shared start state is not 1 and a context is given.
	 */
	public Proc_Connect_xmpp_Thread(Context context, int isstart) {
		Log.i(THIS_FILE, " Proc_Connect_xmpp_Thread xmpp server ..... "
				+ " this.isstart:" + Proc_Connect_xmpp_Thread.isstart + " isstart:" + isstart
				+ " context:" + context);
		synchronized (this) {
			this.context = context;
			// The context is stored even when this branch is skipped, so a second instance built
			// while the state is 1 can still run(), but it reuses the existing watchdog.
			if (Proc_Connect_xmpp_Thread.isstart != 1 && context != null) {
				Proc_Connect_xmpp_Thread.isstart = isstart;
				// Stopping the old watchdog ends its loop after its current sleep, so only the new
				// one keeps polling.
				if (checklive != null) {
					checklive.stop();
					checklive = null;
				}
				HashMap<String, Object> checkmap = new HashMap<String, Object>();
				checklive = new CheckLiveRunnable(checkmap) {
					@Override
					public void run() {
						haverun = true;
						// stop() clears this flag from another thread; it is volatile, so the loop
						// sees the change on its next check.
						while (haverun) {
							// Read once: run() on another thread may clear the shared handle.
							xmppsetting handle = Xmppsetting_handle;
							if (handle != null
									&& handle.getXmppConnect() != null) {
								synchronized (handle) {
									// Counts as healthy only when no reconnect is pending, the
									// link is up and the login flag is 1; anything else falls to
									// the reconnect branch.
									if (Xmppsetting_handle.re_connect == 0
											&& Xmppsetting_handle
													.getXmppConnect() != null
											&& Xmppsetting_handle
													.getXmppConnect()
													.isConnected()
											&& Xmppsetting_handle.have_loging == 1) {

										reconnecttimes = 0;
										if (!GetPhoneBook
												.isRunningForeground(context)) {
											// Example: first background poll at t sets the
											// timestamp; a poll at t+61000 ms finds the flag set
											// and 61000 > 60000, so it disconnects.
											if (System.currentTimeMillis()
													- goto_background_run > 60000) {
												if (have_need_connect == true) {
													Log.i(THIS_FILE,
															" Proc_Connect_xmpp_Thread goto_background_run close xmpp goto_background_run:"
																	+ goto_background_run);
													if (Xmppsetting_handle
															.getXmppConnect()
															.isConnected()) { // //关闭链接
														Xmppsetting_handle
																.setdisconnect();
													}
													// Marking a reconnect makes the next poll take the
													// else branch, which waits without reconnecting
													// while the app stays in the background.
													Xmppsetting_handle.re_connect = 1; // //设置网络重连标记
												}
											}

											if (have_need_connect == false) {
												have_need_connect = true;
												goto_background_run = System
														.currentTimeMillis();
												Log.i(THIS_FILE,
														" Proc_Connect_xmpp_Thread goto_background_run  xmpp goto_background_run:"
																+ goto_background_run
																+ " have_need_connect:"
																+ have_need_connect);
											}
											try {
												Thread.sleep(3000);
											} catch (InterruptedException e1) {
												e1.printStackTrace();
											}
											continue;
										}
										// Back in the foreground: the next trip to the background
										// starts a new 60 s countdown.
										have_need_connect = false;
										// The timestamp starts at 0, so the first healthy
										// foreground pass sends the group request and the "succ"
										// broadcast at once, then at most once per 30 s.
										if (System.currentTimeMillis()
												- last_online_notice > 30000) {
											GetGroupInfo();
											last_online_notice = System
													.currentTimeMillis();

											SendNotifToHome_xmpp_chat("succ",
													"", 0);

											Log.d(THIS_FILE,
													" Proc_Connect_xmpp_Thread live  .......");
										}

										try {
											Thread.sleep(3000);
										} catch (InterruptedException e1) {
											e1.printStackTrace();
										}

										// Also starts at 0, so cleanup runs on the first healthy
										// pass and then at most once per 5 minutes.
										if (System.currentTimeMillis()
												- last_log_cleanup < 1000 * 60 * 5) // //5分钟测试一次
										{
											continue;
										}
										last_log_cleanup = System
												.currentTimeMillis();

										// //delete log file
										File mfile = new File(
												MYLOG_PATH_SDCARD_DIR);
										if (mfile == null
												|| !mfile.exists()) {
											continue;
										}
										File[] mfiles = mfile.listFiles();
										if (mfiles != null) {
											for (int i = 0; i < mfiles.length; i++) {
												File mfile1 = mfiles[i];
												// Anything whose path lacks today's, yesterday's or
												// the day before's stamp is removed, including
												// subdirectories with their contents.
												boolean del = checkisdelete(mfile1
														.getPath());
												if (del == true) {
													deleteFile(mfile1);
												}
											}
										}
										currtime = currtime + 1;
									} else {
										// //判断是否前台或后台
										if (!GetPhoneBook
												.isRunningForeground(context)) {

											try {
												Thread.sleep(1000);
											} catch (InterruptedException e1) {
												e1.printStackTrace();
											}
											continue;
										}
										have_need_connect = false;

										// // not loging....try loging
										Log.i(THIS_FILE,
												" Proc_Connect_xmpp_Thread try reconnect: ......."
														+ Xmppsetting_handle.re_connect);

										// Order matters: clear the flag, report "fail", close the
										// old link, then open a new one.
										reconnecttimes = reconnecttimes + 1;
										Xmppsetting_handle.re_connect = 0;
										SendNotifToHome_xmpp_chat("fail", "", 0);
										Xmppsetting_handle.setdisconnect();
										Xmppsetting_handle.xmppreconnect();
										// After more than five consecutive attempts, the pause
										// between attempts grows from 2000 ms to 3000 ms.
										int sleeptime = 2000;
										if (reconnecttimes > 5) {
											sleeptime = 3000;
										}
										try {
											Thread.sleep(sleeptime);
										} catch (InterruptedException e1) {
											e1.printStackTrace();
										}
									}
								}
								try {
									Thread.sleep(1);
								} catch (InterruptedException e1) {
									e1.printStackTrace();
								}
							}
						}
					}
				};
			} else {
				Log.i(THIS_FILE,
						" Proc_Connect_xmpp_Thread xmpp server have start."
								+ "isstart:" + Proc_Connect_xmpp_Thread.isstart + " isstart:"
								+ isstart + " context:" + context);
			}
		}// end of synchronized(this)
	}

	private Context context = null;

	/**
	 * Walks every interface in enumeration order and returns the first address that is not
	 * loopback and is in IPv4 text form; returns null if none is found or the interface list
	 * cannot be read.
	 */
	public InetAddress getLocalHostIp() {
		try {
			Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
			while (en.hasMoreElements()) {
				NetworkInterface nif = en.nextElement();
				Enumeration<InetAddress> inet = nif.getInetAddresses();
				while (inet.hasMoreElements()) {
					InetAddress ip = inet.nextElement();
					if (!ip.isLoopbackAddress()
							&& InetAddressUtils.isIPv4Address(ip
									.getHostAddress())) {
						return ip;
					}

				}
			}
		} catch (SocketException e) {
			Log.e("feige", "获取本地ip地址失败");
			e.printStackTrace();
		}
		return null;
	}

	public void testtlsvphone(InetAddress lockip, int lockport, String hostname) {
		// A null address or host, or a negative local port, is logged and nothing is opened; port
		// 0 lets the system pick a free local port.
		if (lockip == null || lockport < 0 || hostname == null) {
			Log.e(THIS_FILE, "InetAddress :" + lockip + " on port :" + lockport
					+ " hostname:" + hostname);
			return;
		}
		int port = 443;
		SSLSocket socket = null;
		SSLSocketFactory factory = (SSLSocketFactory) SSLSocketFactory
				.getDefault();
		Log.e(THIS_FILE, "Creating a SSL Socket For " + hostname + " on port "
				+ port);

		Log.e(THIS_FILE, "Creating a SSL Socket For lockip "
				+ lockip.getHostAddress() + " on lockport " + lockport);
		try {
			// Connects to the host on port 443, bound to the given local address and port, so the
			// handshake leaves from that interface.
			socket = (SSLSocket) factory.createSocket(hostname, port, lockip,
					lockport);
			Log.e(THIS_FILE, "testtlsvphone " + hostname
					+ "begin handshake getLocalPort:" + socket.getLocalPort());
			socket.startHandshake();
			socket.close();
			Log.e(THIS_FILE, "testtlsvphone Handshaking Complete" + hostname);
		} catch (UnknownHostException e) {
			Log.e(THIS_FILE, " hostname:" + hostname + e.toString());
			e.printStackTrace();
		} catch (IOException e) {
			Log.e(THIS_FILE, " hostname:" + hostname + e.toString());
			e.printStackTrace();
		} finally {
			// Closes the socket again on the error paths; for a socket already closed in the try
			// block, a second close() does nothing.
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException e) {
					Log.e(THIS_FILE, "close hostname:" + hostname
							+ e.toString());
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Base for the watchdog; the constructor's anonymous subclass supplies the loop.
	 */
	public abstract class CheckLiveRunnable implements Runnable {
		HashMap<String, Object> httpmap = null;
		volatile boolean haverun = false;

		public CheckLiveRunnable(HashMap<String, Object> httpmap) {
			// Keeps its own copy of the map, so later changes to the caller's map do not reach it.
			this.httpmap = new HashMap<String, Object>();
			if (httpmap != null) {
				this.httpmap.putAll(httpmap);
			}
		}

		/**
		 * Calling stop() before run() does not prevent the loop, because run() sets the flag to
		 * true on entry.
		 */
		public void stop() {
			haverun = false;
			Log.i(THIS_FILE, " CheckLiveRunnable run ..... " + " stop haverun:"
					+ haverun);
		}

		@Override
		public void run() {
		}
	}

	/**
	 * Returns true only for a non-null path that contains none of the three day stamps; paths
	 * containing any of them are kept.
	 */
	private boolean checkisdelete(String filepath) {
		boolean ret = false;
		if (filepath == null) {
			return ret;
		}
		Date nowtime = new Date();
		String datecurrent = logfile.format(new Date());
		int end = datecurrent.indexOf("--");
		if (end > 0) {
			datecurrent = datecurrent.substring(0, end);
		}
		// One day is 1000*60*1440 = 86400000 ms; two days is 172800000 ms, which still fits in an
		// int.
		Date date_t = new Date(nowtime.getTime() - (1000 * 60 * 1440)); // //one day ago
		String dateyesterday = logfile.format(date_t);
		end = dateyesterday.indexOf("--");
		if (end > 0) {
			dateyesterday = dateyesterday.substring(0, end);
		}

		Date date_t1 = new Date(nowtime.getTime() - (1000 * 60 * 1440 * 2)); // //two days ago
		String datelast = logfile.format(date_t1);
		end = datelast.indexOf("--");
		if (end > 0) {
			datelast = datelast.substring(0, end);
		}
		if (filepath.indexOf(datecurrent) < 0
				&& filepath.indexOf(dateyesterday) < 0
				&& filepath.indexOf(datelast) < 0) {
			ret = true;
		}
		return ret;
	}

	/**
	 * Sends a group-info request with subject "17" to the stored group master only when the
	 * "getgroupmem" preference is "0", which is also its default; it returns 0 either way.
	 */
	int GetGroupInfo() {
		String getsharename = context.getResources().getString(
				R.string.pres_share_name);
		if (getsharename == null) {
			// Falls back to a fixed preference file name when the resource gives null.
			getsharename = "comnet_pres_share";
		}
		SharedPreferences shared = context.getSharedPreferences(getsharename,
				Context.MODE_PRIVATE);

		String strusernamedb = shared.getString("username", "");
		String getgroupmem = shared.getString("getgroupmem", "0");
		String rosterusername = shared.getString(
				"groupmaster", "groupmaster");
		if (getgroupmem == null
				|| (getgroupmem != null && getgroupmem.equalsIgnoreCase("0"))) {
			Log.i(THIS_FILE, "xmpp thread GetGroupInfo getSubject getgroupmem: "
					+ getgroupmem);
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("subject", "17");
			map.put("groupmsgfrom", strusernamedb);
			xmppsetting.sendPacket_Voice_Msg(rosterusername, "getgroupinfo",
					"17", map);

		}
		return 0;
	}

	/**
	 * 递归删除文件和文件夹
	 * 
	 * @param file
	 *            要删除的根目录
	 */
	public void deleteFile(File file) {
		// Children are deleted before their directory because File.delete() fails on a non-empty
		// directory.
		if (file.exists()) { // 判断文件是否存在
			if (file.isFile()) { // 判断是否是文件
				file.delete(); // 删除文件
			} else if (file.isDirectory()) { // 否则如果它是一个目录
				File[] files = file.listFiles(); // 声明目录下所有的文件 files[];
				for (int i = 0; i < files.length; i++) { // 遍历目录下所有的文件
					deleteFile(files[i]); // 把每个文件用这个方法进行迭代
				}
				file.delete(); // 删除文件夹
			}
		}
	}

	@Override
	public void run() {
		if (Xmppsetting_handle != null) {
			Log.i(THIS_FILE, " Proc_Connect_xmpp_Thread run ..... "
					+ " this.isstart:" + isstart);
			// Returns without replacing the handle or entering the watchdog if a connected session
			// is already in place.
			if (isstart == 1) {
				// //已经初始化连接
				if (Xmppsetting_handle != null) {
					if (Xmppsetting_handle.getXmppConnect().isConnected()) {
						// //已经链上

						return;

					}
				}
			}

			if (isstart == 2) {
				isstart = 1;
			}
			if (Xmppsetting_handle != null) {
				synchronized (Xmppsetting_handle) {
					Xmppsetting_handle.setdisconnect();
				}
			}
			// Cleared after the disconnect so that the block below always builds a fresh handle.
			Xmppsetting_handle = null;
		}

		try {
			Thread.sleep(1000);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}

		if (Xmppsetting_handle == null) {
			synchronized (this) {
				String getsharename = context.getResources().getString(
						R.string.pres_share_name);
				if (getsharename == null) {
					getsharename = "comnet_pres_share";
				}
				SharedPreferences shared = context.getSharedPreferences(
						getsharename, Context.MODE_PRIVATE);

				String username = shared.getString("username",
						"none");
				// A missing username leaves run() before any handle is made, so no watchdog loop
				// runs on this call.
				if (username.equalsIgnoreCase("none")
						|| username == null) {
					return;
				}
				String getxmpp_domain = context.getResources().getString(
						R.string.xmpp_domain_name);
				int xmpp_connect_port = 443;
				// A server address and port published by SipHome override the resource domain and
				// the default port 443; Integer.valueOf throws NumberFormatException if the port
				// text is not a number.
				if (SipHome.xmpp_address1 != null
						&& SipHome.xmpp_address1.length() > 2
						&& SipHome.xmpp_port != null
						&& SipHome.xmpp_port.length() > 1) {
					getxmpp_domain = SipHome.xmpp_address1;
					xmpp_connect_port = Integer.valueOf(SipHome.xmpp_port)
							.intValue();
					Log.i(THIS_FILE, "use http get address->"
							+ SipHome.xmpp_address1 + ":" + xmpp_connect_port);
				}
				Xmppsetting_handle = new xmppsetting(context, getxmpp_domain,
						xmpp_connect_port);
				String username1 = shared.getString("username",
						"none").trim();
				String password = shared.getString("password",
						"none");
				password = password.trim();
				// When the password is missing, the handle has already been created but this call
				// returns before logging in or starting the watchdog.
				if (password.equals("none")
						|| username1.equals("none")
						|| password == null || username1 == null) {
					return;
				}
				Xmppsetting_handle.SetUsernamePwd(username1, password);
				// Logs in only if the new connection is already up; otherwise the watchdog's
				// reconnect branch handles it.
				if (Xmppsetting_handle.getXmppConnect().isConnected()) {
					username1 = shared
							.getString("username", "none").trim();
					password = shared.getString("password",
							"none").trim();
					if (password.equals("none")
							|| username1.equals("none")
							|| password == null || username1 == null) {
						return;
					}
					Xmppsetting_handle.setlogin(username1, password);
				}
			}
		}

		// run() is called directly, so this thread stays inside the watchdog loop until stop() is
		// called. A watchdog already looping on another thread is left to that thread.
		if (checklive != null && !checklive.haverun) {
			checklive.run();
		}
	}

	int SendNotifToHome_xmpp_chat(String registerstatue, String other,
			int accid) {
		Log.d(THIS_FILE, "SendNotifToHome_xmpp_chat registerstatue:"
				+ registerstatue);
		// Only the status string and the fixed type "xmppchat" go into the broadcast; the result
		// is always 0.
		Intent intent = new Intent("com.cyvenia.phone.ACTION_XMPP_CHAT_STATUS_HOME");
		intent.putExtra("registerstatue", registerstatue);
		intent.putExtra("type", "xmppchat");
		context.sendBroadcast(intent);
		return 0;
	}
}
