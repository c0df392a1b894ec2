/*
 * Chooses the app's base storage directory and always returns it ending in a slash. When external
 * storage is mounted it uses that storage; otherwise it uses a folder under the device data
 * directory.
 */
package cn.solvetia.utils;

import android.os.Environment;

/**
 * 存储位置相关
 */
public class CommonUtil {

	// 是否有sd卡
	public static boolean hasSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	// 根目录：有sd卡时是sd卡，否则是手机的数据目录，都以/结尾
	public static String getRootFilePath() {
		if (hasSDCard()) {
			return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
		}
		return Environment.getDataDirectory().getAbsolutePath() + "/data/";
	}
}
