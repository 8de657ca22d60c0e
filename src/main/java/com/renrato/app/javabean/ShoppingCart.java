/*
 * Describes one cart line with its IDs, name, image URL, price, quantity and subtotal, all as
 * strings. Nothing here computes the subtotal from price and quantity, so it holds whatever value
 * is set, and keeping it consistent is up to the caller.
 */
package com.renrato.app.javabean;

import java.io.Serializable;

/**
 *@项目： renrato
 *@类名	 ShoppingCart
 *@类描述 购物车里的一件商品
 */
public class ShoppingCart implements Serializable {
	private static final long serialVersionUID = 1L;
	private String shopCartId;// 购物车ID
	private String productId;// 商品ID
	private String productName;// 商品名
	private String productUrl;// 商品图片地址
	private String price;// 单价
	/**
	 * Quantity as text, e.g. "2"; parse before doing any arithmetic.
	 */
	private String num;// 数量
	/**
	 * Stored as given, not derived from price and num.
	 */
	private String subtotal;// 小计

	public void setShopCartId(String shopCartId) {
		this.shopCartId = shopCartId;
	}
	public void setProductId(String productId) {
		this.productId = productId;
	}
	public void setProductName(String productName) {
		this.productName = productName;
	}
	public void setProductUrl(String productUrl) {
		this.productUrl = productUrl;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public void setNum(String num) {
		this.num = num;
	}
	public void setSubtotal(String subtotal) {
		this.subtotal = subtotal;
	}
}
