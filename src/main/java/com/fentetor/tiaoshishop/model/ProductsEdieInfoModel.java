/*
 * Maps one product as loaded for editing, parsed by Gson: data carries the text fields, up to
 * three main image strings in goods_img1..3, the chosen categories as CategoryModel entries and
 * the detail pictures as GoodsImgListEntity rows. Fields have getters only and are set by
 * reflection.
 */
package com.fentetor.tiaoshishop.model;

import java.util.List;

/**
 * One product as the edit screen loads it; goods_img1..3 are the main pictures, goods_img_list the detail pictures (Gson).
 */
public class ProductsEdieInfoModel extends Reply<ProductsEdieInfoModel.DataEntity> {

	public static class DataEntity {

		private String goods_name;
		private String amount;
		private String unit;
		private String price;
		private String old_price;
		private String description;
		private String goods_img1;
		private String goods_img2;
		private String goods_img3;
		private List<CategoryModel> goods_categories;
		/**
		 * Each entry wraps one picture in an img key, so a reader maps the list to its img
		 * strings.
		 */
		private List<GoodsImgListEntity> goods_img_list;

		public String getGoods_name() {
			return goods_name;
		}

		public String getAmount() {
			return amount;
		}

		public String getUnit() {
			return unit;
		}

		public String getPrice() {
			return price;
		}

		public String getOld_price() {
			return old_price;
		}

		public String getDescription() {
			return description;
		}

		public String getGoods_img1() {
			return goods_img1;
		}

		public String getGoods_img2() {
			return goods_img2;
		}

		public String getGoods_img3() {
			return goods_img3;
		}

		public List<CategoryModel> getGoods_categories() {
			return goods_categories;
		}

		public List<GoodsImgListEntity> getGoods_img_list() {
			return goods_img_list;
		}

		public static class GoodsImgListEntity {

			private String img;

			public String getImg() {
				return img;
			}
		}
	}
}
