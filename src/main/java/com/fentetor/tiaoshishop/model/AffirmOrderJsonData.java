package com.fentetor.tiaoshishop.model;

/**
 * Reply of order_confirm (Gson).
 */
public class AffirmOrderJsonData extends Reply<Object> {

	/**
	 * This is read from the reply's top level, beside the fields inherited from Reply.
	 */
	private String respMsg;

	public String getRespMsg() {
		return respMsg;
	}
}
