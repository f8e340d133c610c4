package com.fentetor.tiaoshishop.model;

import java.util.List;

/**
 * Units a product can be sold in; data is an array (Gson).
 */
public class UnitModel {

	private int respCode;
	private List<DataEntity> data;

	public int getRespCode() {
		return respCode;
	}

	public List<DataEntity> getData() {
		return data;
	}

	public static class DataEntity {

		private String unit;

		public String getUnit() {
			return unit;
		}
	}
}
