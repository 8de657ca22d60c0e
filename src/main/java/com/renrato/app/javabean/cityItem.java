/*
 * Holds one city with its ID, name and the name of its province; the city wheel shows the
 * cityName. The province name is kept so a city can be related back to its province by name.
 */
package com.renrato.app.javabean;

import java.io.Serializable;

/**
 *@项目： renrato
 *@类名	 cityItem
 *@类描述 城市
 */
public class cityItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private String cityId;// 城市ID
	private String cityName;// 城市名
	private String wallName;// 所属省名

	public String getCityId() {
		return cityId;
	}
	public void setCityId(String cityId) {
		this.cityId = cityId;
	}
	/**
	 * This is the text each city wheel item shows.
	 */
	public String getCityName() {
		return cityName;
	}
	public void setCityName(String cityName) {
		this.cityName = cityName;
	}
	public void setWallName(String wallName) {
		this.wallName = wallName;
	}
}
