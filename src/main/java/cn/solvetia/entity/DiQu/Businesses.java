/*
 * Holds one merchant's id, title, image and appjieshao as strings, with plain accessors and no
 * logic.
 */
package cn.solvetia.entity.DiQu;

/**
 * 商家列表中的一个商家
 */
public class Businesses {
	private String id;
	private String title;
	private String image;
	private String appjieshao;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getAppjieshao() {
		return appjieshao;
	}

	public void setAppjieshao(String appjieshao) {
		this.appjieshao = appjieshao;
	}
}
