/*
 * App-wide constants for timeouts, dialog identifiers, a log tag and the progress messages shown
 * in Chinese.
 */
package cn.solvetia.utils;

public class Const {
	/**
	 * 连接超时时间
	 */
	public static final int CONNECT_TIMEOUT = 60 * 1000;
	/**
	 * 读取超时时间
	 */
	public static final int SO_TIMEOUT = 60 * 1000;
	/**
	 * 60 * 10000 gives 600000, ten times the 60000 of the other two timeouts.
	 */
	public static final int TIMEOUT_600 = 60 * 10000;
	
	/**
	 * 进度条等待
	 */
	public static final int PROGRESSBAR_WAIT = 3;
	
	/**
	 * 是、否
	 */
	public static final int DIALOG_YES_NO_MESSAGE = 1;
	/**
	 * 版本
	 */
	public static final int DIALOG_APK_UPDATE = 2;
	/**
	 * 标识
	 */
	public static final String TAG = "System.out";

	/**
	 * 正在装载数据
	 */
	public static final String LOADING = "数据读取中,请稍候...";
	
	/**
	 * 正在提交订单
	 */
	public static final String SUBMITING = "正在提交订单...";
	/**
	 * 正在发送
	 */
	public static final String SENDING = "正在发送，请稍候。。。";
}
