/*
 * Holds one province, identified by wallId and wallName, with its cities as raw maps rather than
 * cityItem objects. The province wheel shows wallName. Each city map is expected to hold cityId,
 * cityName and wallName strings, so its values must be read by those keys.
 */
package com.renrato.app.javabean;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 *@项目： renrato
 *@类名	 provinceItem
 *@类描述 省（城墙）及其城市列表
 */
public class provinceItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private String wallId;// 省（城墙）ID
	private String wallName;// 省名
	/**
	 * Raw maps, so a lookup of a misspelt key returns null instead of failing at compile time.
	 */
	private List<Map<String, String>> cityList;// 城市列表，每项含cityId、cityName、wallName

	public String getWallId() {
		return wallId;
	}
	public void setWallId(String wallId) {
		this.wallId = wallId;
	}
	public String getWallName() {
		return wallName;
	}
	public void setWallName(String wallName) {
		this.wallName = wallName;
	}
	/**
	 * Returns the stored list itself; changes made by the caller show through this province.
	 */
	public List<Map<String, String>> getCityList() {
		return cityList;
	}
	public void setCityList(List<Map<String, String>> cityList) {
		this.cityList = cityList;
	}
}
