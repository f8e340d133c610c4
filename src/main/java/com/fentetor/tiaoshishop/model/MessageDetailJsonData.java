/*
 * Maps the reply for a single message for Gson: the envelope's data holds its status and content
 * as plain strings.
 */
package com.fentetor.tiaoshishop.model;

/**
 * Reply of get_msg (Gson).
 */
public class MessageDetailJsonData extends Reply<MessageDetailJsonData.DataEntity> {

	public static class DataEntity {

		private String msg_status;
		private String msg_content;

		public String getMsg_status() {
			return msg_status;
		}

		public String getMsg_content() {
			return msg_content;
		}
	}
}
