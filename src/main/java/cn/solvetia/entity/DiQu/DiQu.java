/*
 * Pairs an area id with its name. The city screen builds one per JSON entry, from cityid and
 * cityname.
 */
package cn.solvetia.entity.DiQu;

/**
 * 地区
 */
public class DiQu {
	private String areaid;
	private String areaname;

	public DiQu() {
	}

	public DiQu(String areaid, String areaname) {
		this.areaid = areaid;
		this.areaname = areaname;
	}

	public String getAreaid() {
		return areaid;
	}

	public void setAreaid(String areaid) {
		this.areaid = areaid;
	}

	public String getAreaname() {
		return areaname;
	}

	public void setAreaname(String areaname) {
		this.areaname = areaname;
	}
}
