/*
 * Small filesystem helpers: creating directories, deleting a directory tree recursively, and
 * preparing a fixed temporary photo file on external storage, which getTempFile builds by first
 * ensuring its folder through createDirectory.
 */
package com.mellelia.ue.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * 文件操作工具类
 */
public class FileHelper {

	private final static int FILE_BUFFER_SIZE = 1024 * 50;

	/**
	 * 创建目录
	 * 
	 * @param filePath
	 * @return 目录已存在或创建成功时为true
	 */
	public static boolean createDirectory(String filePath) {
		if (filePath == null)
			return false;
		File dirs = new File(filePath);
		if (!dirs.exists()) {
			// mkdirs also creates missing parent folders; false means some level could not be
			// made.
			if (dirs.mkdirs()) {
				return true;
			} else {
				return false;
			}
		} else {
			return true;
		}
	}

	/**
	 * 删除目录及其下内容
	 * 
	 * @param filePath
	 */
	public static boolean deleteDirectory(String filePath) {
		boolean flag = false;
		if (filePath == null)
			return flag;

		File file = new File(filePath);
		if (file == null)
			return flag;

		if (!file.exists()) {
			return flag;
		}

		// Children are removed depth-first so that each folder is empty before its own delete. The
		// delete results are not checked, so the method returns true for any existing path even if
		// some entries remain.
		if (file.isDirectory()) {
			File[] tmp = file.listFiles();
			for (int i = 0; i < tmp.length; i++) {
				if (tmp[i].isDirectory()) {
					deleteDirectory(tmp[i].getAbsolutePath());
				} else {
					tmp[i].delete();
				}
			}
		}
		file.delete();
		flag = true;
		return flag;
	}


	/**
	 * 获取临时保存图片的文件
	 */
	public static File getTempFile() {
		File dirphoto = null;
		String dire = null;
		if (isSDCARDMounted()) {
			dire = Environment.getExternalStorageDirectory().getAbsolutePath()
					+ "/com.mellelia.ue/photo/";
			if (createDirectory(dire)) {
				dirphoto = new File(Environment.getExternalStorageDirectory()
						.getAbsolutePath(), "/com.mellelia.ue/photo/tempphoto.jpg");
				try {
					dirphoto.createNewFile();
				} catch (IOException e) {
					Log.i("my",
							"File IO issue, can't write temp file on this system");
				}
			}
		}
		// null when external storage is not mounted or the folder cannot be created; an
		// IOException from createNewFile is only logged, and the File is still returned.
		return dirphoto;
	}
	
	/**
	 * 是否挂载了SD卡
	 */
	private static boolean isSDCARDMounted(){
	    return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED); 
	}


}
