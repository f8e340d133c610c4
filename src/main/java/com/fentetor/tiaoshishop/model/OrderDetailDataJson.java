/*
 * Maps the reply for one order's detail for Gson: data holds the order's header fields and, in
 * order_detail, one OrderDetailEntity per goods line. The nested OrderDetailEntity is also the
 * base type of the goods lines in the order list reply, so a field added to it appears in both
 * replies.
 */
package com.fentetor.tiaoshishop.model;

import java.util.List;

/**
 * Reply of order_detail (Gson).
 */
public class OrderDetailDataJson extends Reply<OrderDetailDataJson.DataEntity> {

	public static class DataEntity {

		private String order_code;
		private String add_time;
		private String goods_kinds;
		private String total;
		private String contact;
		private String tel;
		private String address_1;
		private String address;
		private String status;
		/**
		 * Null, not empty, when the reply has no order_detail key, since Gson leaves absent fields
		 * unset.
		 */
		private List<OrderDetailEntity> order_detail;

		public String getOrder_code() {
			return order_code;
		}

		public String getAdd_time() {
			return add_time;
		}

		public String getGoods_kinds() {
			return goods_kinds;
		}

		public String getTotal() {
			return total;
		}

		public String getContact() {
			return contact;
		}

		public String getTel() {
			return tel;
		}

		public String getAddress_1() {
			return address_1;
		}

		public String getAddress() {
			return address;
		}

		public String getStatus() {
			return status;
		}

		public List<OrderDetailEntity> getOrder_detail() {
			return order_detail;
		}

		public static class OrderDetailEntity {

			private String goods_name;
			private String goods_count;
			private String price;
			private String old_price;

			public String getGoods_name() {
				return goods_name;
			}

			public String getGoods_count() {
				return goods_count;
			}

			public String getPrice() {
				return price;
			}

			public String getOld_price() {
				return old_price;
			}
		}
	}
}
