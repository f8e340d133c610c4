/*
 * Holds one discount entry for a shop as eight String fields with plain getters and setters.
 * Amounts, conditions and times are kept as text, and no setter checks or converts its argument.
 */
package com.fentetor.tiaoshishop.model;

public class CouponModel {

	private String discount_id;
	private String shop_id;
	private String discount_type_id;
	private String discount_img;
	/**
	 * Both discount and condition are Strings, so any arithmetic or threshold comparison has to
	 * parse them first.
	 */
	private String discount;
	private String condition;
	/**
	 * The code does not enforce any order between add_time and expire_time; either may be null or
	 * in any format.
	 */
	private String add_time;
	private String expire_time;

	public void setDiscount_id(String discount_id) {
		this.discount_id = discount_id;
	}

	public void setShop_id(String shop_id) {
		this.shop_id = shop_id;
	}

	public void setDiscount_type_id(String discount_type_id) {
		this.discount_type_id = discount_type_id;
	}

	public void setDiscount_img(String discount_img) {
		this.discount_img = discount_img;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public void setExpire_time(String expire_time) {
		this.expire_time = expire_time;
	}

	public String getDiscount_id() {
		return this.discount_id;
	}

	public String getShop_id() {
		return this.shop_id;
	}

	public String getDiscount_type_id() {
		return this.discount_type_id;
	}

	public String getDiscount_img() {
		return this.discount_img;
	}

	public String getDiscount() {
		return this.discount;
	}

	public String getCondition() {
		return this.condition;
	}

	public String getAdd_time() {
		return this.add_time;
	}

	public String getExpire_time() {
		return this.expire_time;
	}

}
