/* Stand-in for xUtils 2's HttpException: either an HTTP error status (its code) or the I/O failure as cause. */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
	private final int exceptionCode;

	public HttpException(int exceptionCode, String msg) {
		super(msg);
		this.exceptionCode = exceptionCode;
	}

	public HttpException(Throwable cause) {
		super(cause);
		exceptionCode = 0;
	}

	/** The HTTP status, or 0 for a failure without a reply. */
	public int getExceptionCode() {
		return exceptionCode;
	}
}
