package com.fentetor.tiaoshishop.model;

import java.util.List;

/**
 * Goods that can be put on the prerelease list; ent_time is the end time, spelled as the key (Gson).
 */
public class AddPreleaseModel extends Reply<AddPreleaseModel.DataEntity> {

	public static class DataEntity extends PageData<List<DataEntity.ListEntity>> {

		public static class ListEntity {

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
				private String start_time;
				private String ent_time;
				private String rush_url;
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

				public String getStart_time() {
					return start_time;
				}

				public String getEnt_time() {
					return ent_time;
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
