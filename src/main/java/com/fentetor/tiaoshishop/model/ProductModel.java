/*
 * Holds a product's detail for fastjson, which fills it through the setters and reads it through
 * the getters. Every field is a String, price and amount included, so any arithmetic needs
 * parsing.
 */
package com.fentetor.tiaoshishop.model;

/**
 * Product detail, parsed with fastjson; goods_img1 holds the JSON text of an array of image URLs.
 */
public class ProductModel {

	private String goods_name;
	private String price;
	private String amount;
	private String unit;
	private String description;
	/**
	 * Not a URL but JSON array text; a reader parses it into a list before loading any image.
	 */
	private String goods_img1;

	public String getGoods_name() {
		return goods_name;
	}

	public String getPrice() {
		return price;
	}

	public String getAmount() {
		return amount;
	}

	public String getUnit() {
		return unit;
	}

	public String getDescription() {
		return description;
	}

	public String getGoods_img1() {
		return goods_img1;
	}

	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setGoods_img1(String goods_img1) {
		this.goods_img1 = goods_img1;
	}
}
