/*
 * An immutable id and name pair, set once in the constructor.
 */
package cn.solvetia.entity.DiQu;

/**
 * 排序方式
 */
public class PaiXu {
	private String id;
	private String name;

	public PaiXu(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
