/*
 * Each bank name comes wrapped in its own ListEntity, following the objects in data.list.
 * BankListAdapter takes plain strings, so the names must be pulled out first.
 */
package com.fentetor.tiaoshishop.model;

import java.util.List;

/**
 * Bank names offered when adding a card (Gson).
 */
public class BankListModel extends Reply<BankListModel.DataEntity> {

	public static class DataEntity {

		private List<ListEntity> list;

		public List<ListEntity> getList() {
			return list;
		}

		public static class ListEntity {

			private String bank_name;

			public String getBank_name() {
				return bank_name;
			}
		}
	}
}
