/*
 * Deletes a file or a whole folder tree depth first, children before their folder, because a
 * non-empty folder cannot be deleted. The results of delete are ignored.
 */
package com.cyvenia.utils;

import java.io.File;

/**
 * File clean-up.
 */
public class OperationFileHelper {
	/** Deletes a file, or a folder with everything in it. */
	public static void RecursionDeleteFile(File file) {
		File[] children = file.listFiles();
		if (children != null)
			for (File child : children)
				RecursionDeleteFile(child);
		file.delete();
	}
}
