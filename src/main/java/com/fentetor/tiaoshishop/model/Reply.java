package com.fentetor.tiaoshishop.model;

/**
 * The reply envelope of the Gson-parsed models: the result code and the data it carries.
 */
public class Reply<D> {

	/**
	 * A reply without respCode reads as 0, so it looks the same as code 0.
	 */
	private int respCode;
	private D data;

	public int getRespCode() {
		return respCode;
	}

	public D getData() {
		return data;
	}
}
