package com.prilanor.engine;

import android.util.Log;
import android.util.Pair;


public class FileSystem {

	static boolean pathIsAbsolute(String filename) {
		return false;
	}

	String dirname(String filename) {
		// Returns the text before the last slash, e.g. "a/b/c.scml" gives "a/b", and "" without one.
		return filename.substring(0, Math.max(0, filename.lastIndexOf('/')));
	}

	/**
	 * Loads every file of type "image" in all folders, with paths prefixed by the data name's
	 * folder plus a slash (nothing for a file at the root).
	 */
	void load(Data data) {
		if (data == null
			|| data.name.length() == 0) return;

		String basedir = dirname(data.name);
		if (basedir.length() > 0
			&& basedir.charAt(basedir.length()-1) != '/') {
			basedir += "/";
		}

		for (Data.Folder folder: data.folders.values()) {
			for (Data.Folder.File file: folder.files.values()) {
				if (file.type.equalsIgnoreCase("image")) {
					Log.v("PrilaNorEngine",
							 "Loading \""+basedir+file.name+"\"\n");
					loadImageFile(folder.id, file.id, basedir+file.name);
				}
			}
		}
	}

	/**
	 * Default accepts every file without loading; subclasses supply real loading.
	 */
	boolean loadImageFile(int folderID, int fileID, String filename) {
		return true;
	}

	Pair<Integer, Integer> getImageDimensions(int folderID, int fileID) {
		return Pair.create(0, 0);
	}

}
