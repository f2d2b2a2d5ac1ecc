/*
 * Builds this month's folder path and passes it, with the file, to Http_upload.UpLoadPicToServer,
 * returning that method's result unchanged.
 */
package com.cyvenia.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Uploads a chat file to the month's folder of the file server, where the message's URL
 * (file_proxyaddress/yyyy/MM/name without .jpg, .mp4 or .mp3) finds it. Like the upload it
 * hands on to, it counts a file that is not there as nothing to send (0); -1 is a failure.
 */
public class httpclient_upload {
	public static int post(String path, Context ctx) throws Exception {
		// The folder comes from the current time in the default zone and locale; a call in March
		// gives "/" + year + "/03/".
		return Http_upload.UpLoadPicToServer(path, ctx, new SimpleDateFormat("/yyyy/MM/").format(new Date()));
	}
}
