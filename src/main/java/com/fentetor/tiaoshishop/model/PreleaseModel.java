/*
 * Maps one page of the shop's prerelease entries for Gson: each ListEntity wraps its data in a
 * goods object, which GoodsEntity mirrors. All values are Strings except tags, a list of strings,
 * and they have only getters, so Gson fills them by reflection.
 */
package com.fentetor.tiaoshishop.model;

import java.util.List;

/**
 * One page of the shop's prerelease entries (Gson).
 */
public class PreleaseModel extends Reply<PreleaseModel.DataEntity> {

	public static class DataEntity extends PageData<List<DataEntity.ListEntity>> {

		public static class ListEntity {

			/**
			 * The row's fields sit one level down under the goods key, so readers go through
			 * getGoods() first.
			 */
			private GoodsEntity goods;

			public GoodsEntity getGoods() {
				return goods;
			}

			public static class GoodsEntity {

				private String goods_id;
				private String goods_name;
				private String goods_img1;
				private String old_price;
				private String amount;
				private String unit;
				private String add_time;
				private String audit_status;
				private String rules_img;
				private String rush_url;
				/**
				 * Gson leaves this null when the key is absent, so a reader must not assume an
				 * empty list.
				 */
				private List<String> tags;

				public String getGoods_id() {
					return goods_id;
				}

				public String getGoods_name() {
					return goods_name;
				}

				public String getGoods_img1() {
					return goods_img1;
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

				public String getAdd_time() {
					return add_time;
				}

				public String getAudit_status() {
					return audit_status;
				}

				public String getRules_img() {
					return rules_img;
				}

				public String getRush_url() {
					return rush_url;
				}

				public List<String> getTags() {
					return tags;
				}
			}
		}
	}
}
