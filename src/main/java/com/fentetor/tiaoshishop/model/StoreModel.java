/*
 * Holds one store of a list for fastjson, which sets the three String fields by name through the
 * setters and reads them back through the getters; none is checked or derived.
 */
package com.fentetor.tiaoshishop.model;

/**
 * A store of the demo list, parsed with fastjson.
 */
public class StoreModel {

	private String store_name;
	private String store_img;
	private String address;

	public String getStore_name() {
		return store_name;
	}

	public String getStore_img() {
		return store_img;
	}

	public String getAddress() {
		return address;
	}

	public void setStore_name(String store_name) {
		this.store_name = store_name;
	}

	public void setStore_img(String store_img) {
		this.store_img = store_img;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
