package com.cyvenia.utils;

import android.content.Context;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Uploads a chat file to the month's folder of the file server, where the message's URL
 * (file_proxyaddress/yyyy/MM/name without .jpg, .mp4 or .mp3) finds it.
 */
public class httpclient_upload {
	public static int post(String path, Context ctx) throws Exception {
		if (path == null || !new File(path).exists())
			return -1;
		return Http_upload.UpLoadPicToServer(path, ctx, new SimpleDateFormat("/yyyy/MM/").format(new Date()));
	}
}
