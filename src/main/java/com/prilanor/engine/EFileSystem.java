/*
 * Loads each image through the content manager's reference-counted textures and stores it under a
 * (folder ID, file ID) pair. Lookups and dimension queries go through that map, and clear gives
 * back every texture it loaded.
 */
package com.prilanor.engine;

import android.util.Log;
import android.util.Pair;

import java.util.HashMap;
import java.util.Map;

public class EFileSystem extends FileSystem {

	Map<Pair<Integer,Integer>,Texture2D> images;

	public EFileSystem() {
		images = new HashMap<Pair<Integer,Integer>,Texture2D>();
	}

	@Override
	boolean loadImageFile(int folderID, int fileID, String filename) {
		// Drops the last four characters, e.g. "parts/arm.png" becomes "parts/arm", which assumes
		// a three-letter extension.
		String fname = filename.substring(0, filename.length()-4);
		Texture2D img = ((GameActivity)GameActivity.listener).Content.LoadManagedTexture2D(fname);
		if (img == null) {
			return false;
		} else {
			try {
				images.put(Pair.create(folderID,fileID), img);
			} catch (Exception e) {
				Log.w("PrilaNorEngine",
						 "FileSystem failed to load image: "+
						 "Loading "+filename+ " duplicates a folder/file id ("+folderID+"/"+fileID+")\n");
				((GameActivity)GameActivity.listener).Content.deleteTexture(img);
				return false;
			}
			return true;
		}
	}

	/**
	 * Each stored image gives back one reference through deleteTexture, and the map is emptied
	 * afterwards.
	 */
	void clear() {
		for (Texture2D item : images.values()) {
			((GameActivity)GameActivity.listener).Content.deleteTexture(item);
		}
		images.clear();
	}

	@Override
	Pair<Integer, Integer> getImageDimensions(int folderID, int fileID) {
		Texture2D img = images.get(Pair.create(folderID, fileID));
		if (img == null) {
			// A missing image reports (0,0) instead of null.
			return Pair.create(0,0);
		} else {
			return Pair.create(img.Width, img.Height);
		}
	}

	/**
	 * Returns null for an unknown pair.
	 */
	Texture2D getImage(int folderID, int fileID) {
		return images.get(Pair.create(folderID, fileID));
	}
}
