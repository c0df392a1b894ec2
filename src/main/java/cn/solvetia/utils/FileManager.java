/*
 * Builds a save directory under CommonUtil's root path, and only the SD-card branch ends with a
 * slash.
 */
package cn.solvetia.utils;

public class FileManager {
	
	public static String getSaveFilePath() {
		if(CommonUtil.hasSDCard()) {	//有sd卡
			return CommonUtil.getRootFilePath() + "com.geniuseoe2012/files/";
		}else {
			return CommonUtil.getRootFilePath() + "com.geniuseoe2012/files";
		}
	}

}
