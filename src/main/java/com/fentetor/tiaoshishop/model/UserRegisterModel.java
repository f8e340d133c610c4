/*
 * Holds a shop id and a telephone string, each stored exactly as given without format checking.
 */
package com.fentetor.tiaoshishop.model;

public class UserRegisterModel {

	private String shop_id;
	private String tel;

	public void setShop_id(String shop_id) {
		this.shop_id = shop_id;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getShop_id() {
		return this.shop_id;
	}

	public String getTel() {
		return this.tel;
	}

}
