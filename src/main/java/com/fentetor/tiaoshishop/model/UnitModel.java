package com.fentetor.tiaoshishop.model;

import java.util.List;

/**
 * Units a product can be sold in; data is an array (Gson).
 */
public class UnitModel extends Reply<List<UnitModel.DataEntity>> {

	/**
	 * One entry of the data array; only its unit name is read.
	 */
	public static class DataEntity {

		private String unit;

		public String getUnit() {
			return unit;
		}
	}
}
