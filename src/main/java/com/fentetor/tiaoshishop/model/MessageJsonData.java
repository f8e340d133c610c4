/*
 * Maps one page of messages for Gson: Reply carries a PageData whose list holds ListEntity rows.
 * Each field is a String with only a getter, so it is written by Gson's reflection alone and
 * msg_id stays text.
 */
package com.fentetor.tiaoshishop.model;

import java.util.List;

/**
 * One page of messages (Gson).
 */
public class MessageJsonData extends Reply<MessageJsonData.DataEntity> {

	public static class DataEntity extends PageData<List<DataEntity.ListEntity>> {

		public static class ListEntity {

			private String msg_id;
			private String msg_type;
			private String msg_status;
			private String add_time;
			private String msg_desc;

			public String getMsg_id() {
				return msg_id;
			}

			public String getMsg_type() {
				return msg_type;
			}

			public String getMsg_status() {
				return msg_status;
			}

			public String getAdd_time() {
				return add_time;
			}

			public String getMsg_desc() {
				return msg_desc;
			}
		}
	}
}
