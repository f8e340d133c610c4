/*
 * Gson fills DataEntity's private fields by name from the reply's data object, so each field name
 * must match its JSON key. The class offers getters only.
 */
package com.fentetor.tiaoshishop.model;

/**
 * Reply of the about-us call (Gson).
 */
public class AboutUsModel extends Reply<AboutUsModel.DataEntity> {

	/**
	 * Static nested, so Gson can create it without an outer instance.
	 */
	public static class DataEntity {

		private String service_tel_time;
		private String service_tel;
		private String url;
		private String weixin;
		private String weibo;
		private String email;
		private String address;

		public String getService_tel_time() {
			return service_tel_time;
		}

		public String getService_tel() {
			return service_tel;
		}

		public String getUrl() {
			return url;
		}

		public String getWeixin() {
			return weixin;
		}

		public String getWeibo() {
			return weibo;
		}

		public String getEmail() {
			return email;
		}

		public String getAddress() {
			return address;
		}
	}
}
