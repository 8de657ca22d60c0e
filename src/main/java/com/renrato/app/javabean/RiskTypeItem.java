/*
 * Describes one product in the product centre with its ID, code, name, type, picture URL,
 * description and two rate strings. The product center pages hold lists of these, one list per map
 * key. The rates are kept as text, so they must be parsed before any premium is calculated from
 * them.
 */
package com.renrato.app.javabean;

import java.io.Serializable;

/**
 *@项目： renrato
 *@类名	 RiskTypeItem
 *@类描述 产品中心的一个产品
 */
public class RiskTypeItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private String productid;// 产品ID
	private String productCode;// 产品代码
	private String productName;// 产品名
	/**
	 * A string flag: only "1" marks a non-motor product, so any other value, null included, is not
	 * that.
	 */
	private String productType;// 产品类型，"1"为非车险
	private String productPicUrl;// 产品图片地址
	private String description;// 描述
	/**
	 * Rates stay as text, e.g. "0.05", and are not converted or checked here.
	 */
	private String jqxRate;// 交强险费率
	private String syxRate;// 商业险费率

	public void setProductid(String productid) {
		this.productid = productid;
	}
	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}
	public String getProductName() {
		return productName;
	}
	public void setProductName(String productName) {
		this.productName = productName;
	}
	/**
	 * Returns the raw flag; compare it with "1" using equals.
	 */
	public String getProductType() {
		return productType;
	}
	public void setProductType(String productType) {
		this.productType = productType;
	}
	public String getProductPicUrl() {
		return productPicUrl;
	}
	public void setProductPicUrl(String productPicUrl) {
		this.productPicUrl = productPicUrl;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getJqxRate() {
		return jqxRate;
	}
	public void setJqxRate(String jqxRate) {
		this.jqxRate = jqxRate;
	}
	public String getSyxRate() {
		return syxRate;
	}
	public void setSyxRate(String syxRate) {
		this.syxRate = syxRate;
	}
}
