/*
 * Maps one page of the shop's goods for Gson: the Reply envelope carries a PageData whose list
 * holds one ListEntity per product. Fields have getters only and are set by Gson from keys of the
 * same names, and goods_img1 is a single image string.
 */
package com.fentetor.tiaoshishop.model;

import java.util.List;

/**
 * One page of the shop's goods (Gson).
 */
public class MyProductsModel extends Reply<MyProductsModel.DataEntity> {

	public static class DataEntity extends PageData<List<DataEntity.ListEntity>> {

		public static class ListEntity {

			private String shop_id;
			private String goods_id;
			private String goods_name;
			/**
			 * price, old_price and amount are Strings, so arithmetic on them needs parsing first.
			 */
			private String price;
			private String old_price;
			private String amount;
			private String unit;
			private String goods_img1;

			public String getShop_id() {
				return shop_id;
			}

			public String getGoods_id() {
				return goods_id;
			}

			public String getGoods_name() {
				return goods_name;
			}

			public String getPrice() {
				return price;
			}

			public String getOld_price() {
				return old_price;
			}

			public String getAmount() {
				return amount;
			}

			public String getUnit() {
				return unit;
			}

			public String getGoods_img1() {
				return goods_img1;
			}
		}
	}
}
