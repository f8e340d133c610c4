/*
 * Carries one bank-card record as eight String fields with plain getters and setters. Nothing is
 * parsed, checked or derived, so the ids, owner name, card number, id-card value and both time
 * fields keep exactly the text the caller stored, including null.
 */
package com.fentetor.tiaoshishop.model;

import java.io.Serializable;

/**
 * Java serialization applies here. With no declared serialVersionUID the runtime derives one from
 * the class shape, so adding, removing or renaming fields changes it.
 */
public class BankModel implements Serializable {

	private String bankcard_id;
	private String shop_id;
	private String owner_name;
	private String card_no;
	private String idcard;
	private String add_time;
	private String update_time;
	private String bank_name;

	public void setBankcard_id(String bankcard_id) {
		this.bankcard_id = bankcard_id;
	}

	public void setShop_id(String shop_id) {
		this.shop_id = shop_id;
	}

	public void setOwner_name(String owner_name) {
		this.owner_name = owner_name;
	}

	public void setCard_no(String card_no) {
		this.card_no = card_no;
	}

	public void setIdcard(String idcard) {
		this.idcard = idcard;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}

	public String getBankcard_id() {
		return this.bankcard_id;
	}

	public String getShop_id() {
		return this.shop_id;
	}

	public String getOwner_name() {
		return this.owner_name;
	}

	public String getCard_no() {
		return this.card_no;
	}

	public String getIdcard() {
		return this.idcard;
	}

	public String getAdd_time() {
		return this.add_time;
	}

	public String getUpdate_time() {
		return this.update_time;
	}

	public String getBank_name() {
		return bank_name;
	}

	public void setBank_name(String bank_name) {
		this.bank_name = bank_name;
	}

}
