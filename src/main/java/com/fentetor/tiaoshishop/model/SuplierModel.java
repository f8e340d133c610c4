/*
 * Maps one page of suppliers for Gson: Reply wraps a PageData whose list holds ListEntity rows of
 * name, phone and address, all Strings set by reflection.
 */
package com.fentetor.tiaoshishop.model;

import java.util.List;

/**
 * One page of suppliers (Gson).
 */
public class SuplierModel extends Reply<SuplierModel.DataEntity> {

	public static class DataEntity extends PageData<List<DataEntity.ListEntity>> {

		public static class ListEntity {

			private String supplier_name;
			private String tel;
			private String address;

			public String getSupplier_name() {
				return supplier_name;
			}

			public String getTel() {
				return tel;
			}

			public String getAddress() {
				return address;
			}
		}
	}
}
