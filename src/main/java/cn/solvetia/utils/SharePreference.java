/*
 * Keeps string values under caller-chosen keys in the private "cityInfo" preferences file. A
 * missing key reads as an empty string, and each write is committed synchronously.
 */
package cn.solvetia.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存所选城市的信息
 */
public class SharePreference {
	private SharedPreferences preferences;

	public SharePreference(Context context) {
		preferences = context.getSharedPreferences("cityInfo", Context.MODE_PRIVATE);
	}

	public String getCityInfo(String key) {
		return preferences.getString(key, "");
	}

	public void setCityInfo(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}
}
