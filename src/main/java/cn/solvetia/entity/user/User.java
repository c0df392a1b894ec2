/*
 * Plain data holder for one user's profile: ten String fields, filled through the all-argument
 * constructor or the setters, read back through the getters, and printed with toString. No value
 * is parsed, checked or converted, so number-like fields such as money and score stay as text.
 */
package cn.solvetia.entity.user;

/**
 * 功能：用户资料
 *
 *
 */
public class User {
	/**
	 * Every field, including counts and amounts, is kept as a String exactly as supplied, and null
	 * is accepted.
	 */
	private String userid;
	private String username;
	private String grade;
	private String money;
	private String mobile;
	private String shoucang;
	private String couponnumber;
	private String score;
	private String payordernumber;
	private String nupayordernumber;
	
	
	/**
	 * All arguments are positional Strings, so swapping two of them still compiles; their order
	 * matches the field declarations.
	 */
	public User(String userid, String username, String grade, String money,
			String mobile, String shoucang, String couponnumber, String score,
			String payordernumber, String nupayordernumber) {
		super();
		this.userid = userid;
		this.username = username;
		this.grade = grade;
		this.money = money;
		this.mobile = mobile;
		this.shoucang = shoucang;
		this.couponnumber = couponnumber;
		this.score = score;
		this.payordernumber = payordernumber;
		this.nupayordernumber = nupayordernumber;
	}
	/**
	 * Leaves every field null until a setter runs.
	 */
	public User() {
	}
	
	
	@Override
	public String toString() {
		// Lists all ten fields in declaration order, and null fields print as the text null, e.g.
		// "User [userid=null, ..." after the empty constructor.
		return "User [userid=" + userid + ", username=" + username + ", grade="
				+ grade + ", money=" + money + ", mobile=" + mobile
				+ ", shoucang=" + shoucang + ", couponnumber=" + couponnumber
				+ ", score=" + score + ", payordernumber=" + payordernumber
				+ ", nupayordernumber=" + nupayordernumber + "]";
	}
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getGrade() {
		return grade;
	}
	public void setGrade(String grade) {
		this.grade = grade;
	}
	public String getMoney() {
		return money;
	}
	public void setMoney(String money) {
		this.money = money;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getShoucang() {
		return shoucang;
	}

	public void setShoucang(String shoucang) {
		this.shoucang = shoucang;
	}

	public String getCouponnumber() {
		return couponnumber;
	}

	public void setCouponnumber(String couponnumber) {
		this.couponnumber = couponnumber;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getPayordernumber() {
		return payordernumber;
	}

	public void setPayordernumber(String payordernumber) {
		this.payordernumber = payordernumber;
	}

	public String getNupayordernumber() {
		return nupayordernumber;
	}

	public void setNupayordernumber(String nupayordernumber) {
		this.nupayordernumber = nupayordernumber;
	}
	
}
