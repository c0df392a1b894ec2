package cn.solvetia.utils;

public class Const {
	/**
	 * 超时时间
	 */
	public static final int TIMEOUT_10 = 60 * 1000;
	/**
	 * TIMEOUT_10 and TIMEOUT_30 are both 60 * 1000 = 60000; the name suffix is not the value.
	 */
	public static final int TIMEOUT_30 = 60 * 1000;
	/**
	 * 60 * 10000 = 600000, ten times the two above.
	 */
	public static final int TIMEOUT_300 = 60 * 10000;
	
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
