package com.fentetor.tiaoshishop.model;

import java.util.List;

/**
 * Goods that can be put on the prerelease list: the prerelease goods with the activity's dates;
 * ent_time is the end time, spelled as the key (Gson).
 */
public class AddPreleaseModel extends Reply<AddPreleaseModel.DataEntity> {

	public static class DataEntity extends PageData<List<DataEntity.ListEntity>> {

		public static class ListEntity {

			private GoodsEntity goods;

			public GoodsEntity getGoods() {
				return goods;
			}

			/**
			 * Adds the two dates to the inherited prerelease goods fields, so both lists share
			 * those getters.
			 */
			public static class GoodsEntity extends PreleaseModel.DataEntity.ListEntity.GoodsEntity {

				private String start_time;
				private String ent_time;

				public String getStart_time() {
					return start_time;
				}

				public String getEnt_time() {
					return ent_time;
				}
			}
		}
	}
}
