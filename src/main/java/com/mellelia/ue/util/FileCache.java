package com.mellelia.ue.util;

import android.os.Environment;

/**
 * Where downloaded images are kept: a folder beside the app's photos on external storage.
 */
public class FileCache {

	/** The cache folder, made when missing; ends with a separator. */
	public String getCacheDir() {
		String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/com.mellelia.ue/cache/";
		FileHelper.createDirectory(dir);
		return dir;
	}
}
