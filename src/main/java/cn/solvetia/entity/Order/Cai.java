/*
 * One dish line of an order, filled from the order detail JSON. Title, price and quantity are kept
 * as the server's strings for display.
 */
package cn.solvetia.entity.Order;

/**
 * 订单中的一道菜
 */
public class Cai {
	private String title;
	private String team_price;
	private String price;
	private String quantity;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTeam_price(String team_price) {
		this.team_price = team_price;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getQuantity() {
		return quantity;
	}

	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}
}
