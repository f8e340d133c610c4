/*
 * Holds the logged-in shop's fields for fastjson, which sets them through the setters and reads
 * them through the getters; every field is a String.
 */
package com.fentetor.tiaoshishop.model;

/**
 * The logged-in shop, parsed with fastjson. is_active: "0" or "3" info incomplete, "1" under review,
 * "2" active.
 */
public class UserLoginModel {

	private String shop_id;
	private String token;
	private String tel;
	private String shop_name;
	private String shop_img;
	/**
	 * Compare this code with String.equals; == would test identity, not the value.
	 */
	private String is_active;

	public String getShop_id() {
		return shop_id;
	}

	public String getToken() {
		return token;
	}

	public String getTel() {
		return tel;
	}

	public String getShop_name() {
		return shop_name;
	}

	public String getShop_img() {
		return shop_img;
	}

	public String getIs_active() {
		return is_active;
	}

	public void setShop_id(String shop_id) {
		this.shop_id = shop_id;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public void setShop_name(String shop_name) {
		this.shop_name = shop_name;
	}

	public void setShop_img(String shop_img) {
		this.shop_img = shop_img;
	}

	public void setIs_active(String is_active) {
		this.is_active = is_active;
	}
}
