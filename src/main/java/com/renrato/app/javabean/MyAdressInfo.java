/*
 * Carries one delivery address for the address list and its editing screens. MyAdressListAdapter
 * shows takeName, mobileNo and province, city and address joined into one line. It shows the
 * default marker only when type is exactly "1". All fields are strings and no value is checked or
 * converted here.
 */
package com.renrato.app.javabean;

import java.io.Serializable;

/**
 *@项目： renrato
 *@类名	 MyAdressInfo
 *@类描述 收货地址
 */
public class MyAdressInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;// 地址ID
	private String takeName;// 收货人
	private String mobileNo;// 手机号
	private String phoneNo;// 固话
	private String province;// 省
	private String city;// 市
	private String cityCode;// 城市代码
	private String address;// 地址
	private String detailAddress;// 详细地址
	private String postalCode;// 邮编
	/**
	 * Compared as a string by the list adapter: "1" shows the default marker, while null or any
	 * other value hides it.
	 */
	private String type;// 是否默认地址（ifDefault）

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTakeName() {
		return takeName;
	}
	public void setTakeName(String takeName) {
		this.takeName = takeName;
	}
	public String getMobileNo() {
		return mobileNo;
	}
	public void setMobileNo(String mobileNo) {
		this.mobileNo = mobileNo;
	}
	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}
	public String getProvince() {
		return province;
	}
	public void setProvince(String province) {
		this.province = province;
	}
	/**
	 * Shown right after the province with no separator, so any spacing must be part of the stored
	 * values.
	 */
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getCityCode() {
		return cityCode;
	}
	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}
	/**
	 * This is the part the list shows after the province and city.
	 */
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public void setDetailAddress(String detailAddress) {
		this.detailAddress = detailAddress;
	}
	public String getPostalCode() {
		return postalCode;
	}
	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}
	/**
	 * Returns the raw default flag; a null value never equals "1", so such an address is treated
	 * as not default.
	 */
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
}
