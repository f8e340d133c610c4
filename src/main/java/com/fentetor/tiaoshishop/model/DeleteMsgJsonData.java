package com.fentetor.tiaoshishop.model;

/**
 * Reply of the delete and add-to-prerelease calls; only the result code is read (Gson).
 */
public class DeleteMsgJsonData {

	private int respCode;

	public int getRespCode() {
		return respCode;
	}
}
