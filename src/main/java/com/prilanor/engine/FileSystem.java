package com.prilanor.engine;

import android.util.Log;
import android.util.Pair;

import java.util.Collection;

public class FileSystem {

	static boolean pathIsAbsolute(String filename) {
		return false;
	}

	String dirname(String filename) {
		// Returns the text before the last slash, e.g. "a/b/c.scml" gives "a/b", and "" without one.
		String result = filename.substring(0, Math.max(0, filename.lastIndexOf('/')));
		
		return result;
	}

	/**
	 * Loads every file of type "image" in all folders, with paths prefixed by the data name's
	 * folder plus a slash (nothing for a file at the root).
	 */
	void load(Data data) {
		if (data == null
			|| data.name.length() == 0) return;

		String buf = "";
		buf += data.name;

		String basedir = dirname(buf);
		if (basedir.length() > 0
			&& basedir.charAt(basedir.length()-1) != '/') {
			basedir += "/";
		}

		Collection<Data.Folder> foldercollection = data.folders.values();
		for (Data.Folder folder: foldercollection) {
			Collection<Data.Folder.File> filecollection = folder.files.values();
			for (Data.Folder.File file: filecollection) {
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
