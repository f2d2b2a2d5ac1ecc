/*
 * Extracts every entry of a zip archive into a target folder, which is created if it is missing,
 * copying file data through one reused buffer. unzip compares each entry's canonical path with the
 * folder's. An IOException ends the run and is only logged.
 */
package com.cyvenia.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a zip file into a folder; an entry that would land outside the folder is skipped.
 */
public class Decompress {
	private static final String THIS_FILE = "Decompress";
	private final String zipFile;
	private final String location;

	public Decompress(String zipFile, String location) {
		this.zipFile = zipFile;
		this.location = location;
	}

	public void unzip() {
		try {
			// The canonical form resolves ".." and links, so the prefix test below compares real
			// paths.
			File folder = new File(location).getCanonicalFile();
			folder.mkdirs();
			ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile));
			byte[] buf = new byte[8192];
			for (ZipEntry e; (e = in.getNextEntry()) != null;) {
				File target = new File(folder, e.getName()).getCanonicalFile();
				// The separator is appended so that a sibling such as /data/outX does not pass for
				// /data/out; an entry naming the folder itself is skipped as well.
				if (!target.getPath().startsWith(folder.getPath() + File.separator)) {
					Log.w(THIS_FILE, "skipped " + e.getName());
					continue;
				}
				if (e.isDirectory()) {
					target.mkdirs();
					continue;
				}
				// Parent folders are created because an archive may list a file before its folder
				// entry, or without one.
				target.getParentFile().mkdirs();
				FileOutputStream out = new FileOutputStream(target);
				// read returns -1 at the end of the current entry, which ends this copy.
				for (int n; (n = in.read(buf)) > 0;)
					out.write(buf, 0, n);
				out.close();
			}
			in.close();
		} catch (IOException e) {
			Log.e(THIS_FILE, "unzip " + zipFile, e);
		}
	}
}
