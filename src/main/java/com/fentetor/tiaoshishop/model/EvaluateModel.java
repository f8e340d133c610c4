/*
 * Maps one page of customer evaluations as Gson reads it: the Reply envelope carries a PageData
 * whose list holds ListEntity rows, each pairing one EvaluationEntity with its list of pictures.
 * Every field has only a getter, so values come from Gson's reflection and never from code.
 * ListEntity and both nested types are Serializable, so a whole row, pictures included, can be put
 * in a Bundle.
 */
package com.fentetor.tiaoshishop.model;

import java.io.Serializable;
import java.util.List;

/**
 * One page of customer evaluations; a ListEntity travels in a Bundle, hence Serializable (Gson).
 */
public class EvaluateModel extends Reply<EvaluateModel.DataEntity> {

	public static class DataEntity extends PageData<List<DataEntity.ListEntity>> {

		public static class ListEntity implements Serializable {

			private EvaluationEntity evaluation;
			private List<EvaluationImgEntity> evaluation_img;

			public EvaluationEntity getEvaluation() {
				return evaluation;
			}

			public List<EvaluationImgEntity> getEvaluation_img() {
				return evaluation_img;
			}

			public static class EvaluationEntity implements Serializable {

				private String order_id;
				private String nick_name;
				private String head_img_url;
				private String description;
				/**
				 * The score is a String, so any numeric use needs parsing by the reader.
				 */
				private String score;
				private String add_time;
				private String update_time;

				public String getOrder_id() {
					return order_id;
				}

				public String getNick_name() {
					return nick_name;
				}

				public String getHead_img_url() {
					return head_img_url;
				}

				public String getDescription() {
					return description;
				}

				public String getScore() {
					return score;
				}

				public String getAdd_time() {
					return add_time;
				}

				public String getUpdate_time() {
					return update_time;
				}
			}

			public static class EvaluationImgEntity implements Serializable {

				private String img;

				public String getImg() {
					return img;
				}
			}
		}
	}
}
