/*
 * Holds one review's username, conten, fen and time as strings, with plain accessors and no logic.
 */
package cn.solvetia.entity.user;

/**
 * 评论
 */
public class Pinlun {
	private String username;
	private String conten;
	private String fen;
	private String time;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getConten() {
		return conten;
	}

	public void setConten(String conten) {
		this.conten = conten;
	}

	public String getFen() {
		return fen;
	}

	public void setFen(String fen) {
		this.fen = fen;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
