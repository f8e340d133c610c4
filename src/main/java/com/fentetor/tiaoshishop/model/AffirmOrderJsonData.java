package com.fentetor.tiaoshishop.model;

/**
 * Reply of order_confirm (Gson).
 */
public class AffirmOrderJsonData {

	private int respCode;
	private String respMsg;

	public int getRespCode() {
		return respCode;
	}

	public String getRespMsg() {
		return respMsg;
	}
}
