/*
 * A menu dish that can be passed between screens in a Parcel. The confirm screen reads it back
 * from intent extras and sends id and num with the order. All fields are strings, kept as
 * received.
 */
package cn.solvetia.entity.menulist;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 菜单中的一道菜，点菜后传给确认订单界面
 */
public class Cai implements Parcelable {
	private String image;
	private String id;
	private String title;
	private String team_price;
	private String num;

	public Cai() {
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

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

	public String getTeam_price() {
		return team_price;
	}

	public void setTeam_price(String team_price) {
		this.team_price = team_price;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	@Override
	public int describeContents() {
		// 0 because the Parcel holds only strings and no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Written in this order; createFromParcel must read the fields in exactly the same order,
		// or the values shift into the wrong fields.
		dest.writeString(image);
		dest.writeString(id);
		dest.writeString(title);
		dest.writeString(team_price);
		dest.writeString(num);
	}

	/**
	 * Android requires this static CREATOR to rebuild dishes from extras such as the confirm
	 * screen's "list".
	 */
	public static final Parcelable.Creator<Cai> CREATOR = new Parcelable.Creator<Cai>() {
		@Override
		public Cai createFromParcel(Parcel source) {
			Cai cai = new Cai();
			cai.image = source.readString();
			cai.id = source.readString();
			cai.title = source.readString();
			cai.team_price = source.readString();
			cai.num = source.readString();
			return cai;
		}

		@Override
		public Cai[] newArray(int size) {
			return new Cai[size];
		}
	};
}
