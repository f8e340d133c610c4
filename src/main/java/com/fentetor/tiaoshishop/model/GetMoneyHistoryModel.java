/*
 * Maps one page of withdrawal records for Gson: Reply wraps a PageData whose list holds ListEntity
 * rows. Every field is a String set by reflection and read through getters, so amount and status
 * are compared or parsed as text by the reader.
 */
package com.fentetor.tiaoshishop.model;

import java.util.List;

/**
 * One page of withdrawals (Gson).
 */
public class GetMoneyHistoryModel extends Reply<GetMoneyHistoryModel.DataEntity> {

	public static class DataEntity extends PageData<List<DataEntity.ListEntity>> {

		public static class ListEntity {

			private String add_time;
			private String amount;
			private String status;
			private String bank_name;
			private String card_no;

			public String getAdd_time() {
				return add_time;
			}

			public String getAmount() {
				return amount;
			}

			public String getStatus() {
				return status;
			}

			public String getBank_name() {
				return bank_name;
			}

			public String getCard_no() {
				return card_no;
			}
		}
	}
}
