/*
 * Maps one page of orders for Gson: each ListEntity pairs an OrderInfoEntity, the order's header,
 * with the list of its goods lines. The goods line type extends the one in OrderDetailDataJson and
 * adds nothing, so both replies read goods_name, goods_count, price and old_price the same way.
 */
package com.fentetor.tiaoshishop.model;

import java.util.List;

/**
 * One page of orders, each with its goods lines (Gson).
 */
public class OrderListJsonData extends Reply<OrderListJsonData.DataEntity> {

	public static class DataEntity extends PageData<List<DataEntity.ListEntity>> {

		public static class ListEntity {

			private OrderInfoEntity order_info;
			/**
			 * Null, not an empty list, when the row's JSON has no order_detail key.
			 */
			private List<OrderDetailEntity> order_detail;

			public OrderInfoEntity getOrder_info() {
				return order_info;
			}

			public List<OrderDetailEntity> getOrder_detail() {
				return order_detail;
			}

			public static class OrderInfoEntity {

				private String order_id;
				private String order_code;
				private String goods_kinds;
				private String total;
				private String status;
				private String delivery_way;

				public String getOrder_id() {
					return order_id;
				}

				public String getOrder_code() {
					return order_code;
				}

				public String getGoods_kinds() {
					return goods_kinds;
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
			}

			/** A goods line, as in the order detail. */
			public static class OrderDetailEntity extends OrderDetailDataJson.DataEntity.OrderDetailEntity {
			}
		}
	}
}
