/*
 * Groups a cuisine name with its menulist dishes; the list field is public and also has a setter.
 */
package cn.solvetia.entity.menulist;

import java.util.List;

/**
 * 菜系：名字和它的菜
 */
public class Person {
	private String name;
	public List<Cai> list;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setList(List<Cai> list) {
		this.list = list;
	}
}
