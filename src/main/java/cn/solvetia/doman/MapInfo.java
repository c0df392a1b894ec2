/*
 * A serializable merchant record for the map, with Gson filling its fields from a JSON array.
 */
package cn.solvetia.doman;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.List;

/**
 * 地图上的商家
 */
public class MapInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String title;
	private String appjieshao;
	private String image;
	private String lat;
	private String lng;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getAppjieshao() {
		return appjieshao;
	}

	public String getImage() {
		return image;
	}

	public String getLat() {
		return lat;
	}

	public String getLng() {
		return lng;
	}

	/**
	 * 解析map接口返回的商家列表
	 */
	public List<MapInfo> getMapInfo(String json) {
		// The anonymous TypeToken keeps the List<MapInfo> element type, so Gson builds MapInfo
		// objects by matching field names to JSON keys. It uses no state of this instance.
		return new Gson().fromJson(json, new TypeToken<List<MapInfo>>() {
		}.getType());
	}
}
