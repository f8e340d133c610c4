/* Stand-in for xUtils 2's ResponseInfo: a successful reply's status code and body text. */
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {
	public final int statusCode;
	/** The body as a String, whatever T is. */
	public final T result;

	public ResponseInfo(int statusCode, T result) {
		this.statusCode = statusCode;
		this.result = result;
	}
}
