/*
 * Maps the reply's data.list array to ListEntity objects that CouponAdapter reads. Every value,
 * amounts included, stays a string.
 */
package com.fentetor.tiaoshishop.model;

import java.util.List;

/**
 * Coupon types a shop can add (Gson, through MyRequestCallBack).
 */
public class AddCouponModel extends Reply<AddCouponModel.DataEntity> {

	public static class DataEntity {

		private List<ListEntity> list;

		public List<ListEntity> getList() {
			return list;
		}

		/**
		 * condition and discount make up CouponAdapter's 满…元减…元 text, and discount_img is its
		 * picture URL.
		 */
		public static class ListEntity {

			private String discount_type_id;
			private String discount;
			private String condition;
			private String discount_img;

			public String getDiscount_type_id() {
				return discount_type_id;
			}

			public String getDiscount() {
				return discount;
			}

			public String getCondition() {
				return condition;
			}

			public String getDiscount_img() {
				return discount_img;
			}
		}
	}
}
