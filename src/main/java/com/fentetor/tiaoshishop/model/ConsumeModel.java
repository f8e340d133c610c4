/*
 * Gson maps one page reply onto nested classes. The page's list is a single ListEntity, not an
 * array, and it holds both the order rows that ConsumeInfoAdapter shows and one total for all of
 * them. Every field stays a string, so times and amounts are converted only where they are shown.
 */
package com.fentetor.tiaoshishop.model;

import java.util.List;

/**
 * One page of the consumption list; data.list is an object holding the orders and the overall total (Gson).
 */
public class ConsumeModel extends Reply<ConsumeModel.DataEntity> {

	public static class DataEntity extends PageData<DataEntity.ListEntity> {

		public static class ListEntity {

			private List<OrderEntity> order;
			private TotalEntity total;

			public List<OrderEntity> getOrder() {
				return order;
			}

			public TotalEntity getTotal() {
				return total;
			}

			public static class OrderEntity {

				private String order_id;
				private String order_code;
				/**
				 * This order's own amount, separate from TotalEntity.total, which covers the whole
				 * list.
				 */
				private String total;
				private String status;
				private String delivery_way;
				/**
				 * Seconds since the epoch as text; ConsumeInfoAdapter multiplies it by 1000 before
				 * formatting.
				 */
				private String add_time;

				public String getOrder_id() {
					return order_id;
				}

				public String getOrder_code() {
					return order_code;
				}

				public String getTotal() {
					return total;
				}

				public String getStatus() {
					return status;
				}

				public String getDelivery_way() {
					return delivery_way;
				}

				public String getAdd_time() {
					return add_time;
				}
			}

			public static class TotalEntity {

				private String total;

				public String getTotal() {
					return total;
				}
			}
		}
	}
}
