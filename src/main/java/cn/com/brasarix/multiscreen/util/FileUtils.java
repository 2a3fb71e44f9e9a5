/*
 * Deletes a file tree depth first.
 */
package cn.com.brasarix.multiscreen.util;

import java.io.File;

public class FileUtils {

	/** Deletes a file, or a folder with everything in it. */
	public static void delete(File file) {
		File[] children = file.listFiles();
		// listFiles gives null for a plain file, which ends the recursion; children go first
		// because a non-empty folder cannot be deleted.
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}
