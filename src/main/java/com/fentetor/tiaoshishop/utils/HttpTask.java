/*
 * Bundles one xUtils HTTP request: its URL, method, parameters and loading-dialog options, plus
 * its outcome as a response or an exception. A caller fills the request fields, and the success
 * flag and result or exception are set when the call ends. getLogString then renders everything as
 * newline-separated text. No field is defaulted, so each getter returns null or false until its
 * setter runs.
 */
package com.fentetor.tiaoshishop.utils;

import android.app.Dialog;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * http请求返回Http请求的任务信息的对象
 */
public class HttpTask {
	/**
	 * A boxed Integer, so it stays null until setAsyncNum is called.
	 */
	private Integer asyncNum;
	/** Http请求方式 */
	private HttpRequest.HttpMethod httpMethod;
	/** 是否显示对话框 */
	private boolean showDialog;
	/** Http请求的请求参数 */
	private RequestParams reqeustParams;
	/** 是否可以取消请求 */
	private boolean reqeustCancelable;
	/** Http请求对话框的提示文字 */
	private String dialogMsg;
	/** 返回的响应信息 */
	private ResponseInfo<Object> responseInfo;
	/** Http请求路径 */
	private String url;
	/** 判断是否请求成功 */
	private boolean isSuccess;
	/** Http异常处理信息 */
	private HttpException httpException;
	/** Http请求对话框对象 */
	private Dialog loadingDialog;

	public Integer getAsyncNum() {
		return asyncNum;
	}

	public void setAsyncNum(Integer asyncNum) {
		this.asyncNum = asyncNum;
	}

	public HttpRequest.HttpMethod getHttpMethod() {
		return httpMethod;
	}

	public void setHttpMethod(HttpRequest.HttpMethod httpMethod) {
		this.httpMethod = httpMethod;
	}

	public boolean isShowDialog() {
		return showDialog;
	}

	public void setShowDialog(boolean showDialog) {
		this.showDialog = showDialog;
	}

	public RequestParams getReqeustParams() {
		return reqeustParams;
	}

	public void setReqeustParams(RequestParams reqeustParams) {
		this.reqeustParams = reqeustParams;
	}

	public String getDialogMsg() {
		return dialogMsg;
	}

	public void setDialogMsg(String dialogMsg) {
		this.dialogMsg = dialogMsg;
	}

	public ResponseInfo<Object> getResponseInfo() {
		return responseInfo;
	}

	public void setResponseInfo(ResponseInfo<Object> responseInfo) {
		this.responseInfo = responseInfo;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean isSuccess() {
		return isSuccess;
	}

	public void setSuccess(boolean isSuccess) {
		this.isSuccess = isSuccess;
	}

	public HttpException getHttpException() {
		return httpException;
	}

	public void setHttpException(HttpException httpException) {
		this.httpException = httpException;
	}

	public boolean isReqeustCancelable() {
		return reqeustCancelable;
	}

	public void setReqeustCancelable(boolean reqeustCancelable) {
		this.reqeustCancelable = reqeustCancelable;
	}

	public Dialog getLoadingDialog() {
		return loadingDialog;
	}

	public void setLoadingDialog(Dialog loadingDialog) {
		this.loadingDialog = loadingDialog;
	}

	/**
	 * Builds multi-line log text in this order: URL, method, then name:value parameter lines. It
	 * ends with the status code and result on success, or with the exception code and text on
	 * failure. Any exception raised while building is printed and swallowed, so the text gathered
	 * up to that point is still returned.
	 */
	public String getLogString() {
		StringBuilder req = new StringBuilder();
		try {
			req.append(getUrl()).append("\n");
			req.append(getHttpMethod()).append("\n");
			RequestParams params = getReqeustParams();
			// With no RequestParams, a fixed placeholder line is written in place of parameter
			// lines.
			if (params != null) {
				List<NameValuePair> list = params.getQueryStringParams();
				if (list != null) {
					for (NameValuePair nameValuePair : list) {
						req.append(nameValuePair.getName()).append(":")
								.append(nameValuePair.getValue()).append("\n");
					}
				}

				List<NameValuePair> list2 = params.getQueryStringParams();
				if (list2 != null) {
					for (NameValuePair nameValuePair : list2) {
						req.append(nameValuePair.getName()).append(":")
								.append(nameValuePair.getValue()).append("\n");
					}
				}
			} else {
				req.append("无请求参数").append("\n");
			}

			// The success flag alone picks the branch. On success, a missing ResponseInfo writes a
			// fixed marker line instead of failing.
			if (isSuccess()) {
				if (responseInfo != null) {
					req.append(responseInfo.statusCode).append("\n");
					// A null result is logged as the literal word null.
					if (responseInfo.result != null) {
						req.append(responseInfo.result.toString()).append("\n");
					} else {
						req.append("null").append("\n");
					}
				} else {
					req.append("result is null").append("\n");
				}
			} else {
				// This branch reads httpException without a null check. If it is null,
				// getExceptionCode throws, the catch below handles it, and the log ends after the
				// error heading.
				req.append("请求接口出错").append("\n");
				req.append("exception code:")
						.append(getHttpException().getExceptionCode())
						.append("\n");
				req.append("exception message is:")
						.append(getHttpException().toString()).append("\n");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return req.toString();
	}
}
