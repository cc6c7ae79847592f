/*
 * Replacement for the APK expansion zip library: opens main.<mainVersion>.<package>.obb and
 * patch.<patchVersion>.<package>.obb from the app's obb directory, patch entries over main.
 */
package com.android.vending.expansion.zipfile;

import android.content.Context;

import java.io.File;
import java.io.IOException;

public class APKExpansionSupport {

	/** Returns null when neither expansion file exists. */
	public static ZipResourceFile getAPKExpansionZipFile(Context ctx, int mainVersion, int patchVersion) throws IOException
	{
		File dir = ctx.getObbDir();
		String pkg = ctx.getPackageName();
		// Unlike the library, this stub checks neither for versions of 0 nor for unmounted
		// storage.
		File main = new File(dir, "main." + mainVersion + "." + pkg + ".obb");
		File patch = new File(dir, "patch." + patchVersion + "." + pkg + ".obb");
		if (!main.isFile() && !patch.isFile())
			return null;
		ZipResourceFile zip = new ZipResourceFile();
		if (main.isFile())
			zip.addPatchFile(main);
		if (patch.isFile())
			zip.addPatchFile(patch);
		return zip;
	}
}
