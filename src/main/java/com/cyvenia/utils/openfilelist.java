/*
 * Lists the regular, non-hidden files directly inside a folder, sorted as full path strings; a
 * missing or unreadable folder gives an empty list.
 */
package com.cyvenia.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The files of a folder, by full path in name order; folders and hidden files are left out.
 */
public class openfilelist {
	public List<String> GetFiles(String dirPath) {
		List<String> files = new ArrayList<String>();
		File[] list = new File(dirPath).listFiles();
		if (list == null)
			return files;
		for (File f : list)
			if (f.isFile() && !f.getName().startsWith("."))
				files.add(dirPath + f.getName());
		Collections.sort(files);
		return files;
	}
}
