package com.fentetor.tiaoshishop.model;

import java.util.List;

/**
 * One page of suppliers (Gson).
 */
public class SuplierModel {

	private int respCode;
	private DataEntity data;

	public int getRespCode() {
		return respCode;
	}

	public DataEntity getData() {
		return data;
	}

	public static class DataEntity {

		private String nextPage;
		private String totalCount;
		private int limit;
		private int currentPage;
		private List<ListEntity> list;

		public String getNextPage() {
			return nextPage;
		}

		public String getTotalCount() {
			return totalCount;
		}

		public int getLimit() {
			return limit;
		}

		public int getCurrentPage() {
			return currentPage;
		}

		public List<ListEntity> getList() {
			return list;
		}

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
