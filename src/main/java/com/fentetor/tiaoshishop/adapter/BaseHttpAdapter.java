/*
 * Base for RecyclerView adapters that send HTTP requests through the shared HttpUtils and hand the
 * outcome to a subclass's userDoInUI. The public loadData checks connectivity, packs its arguments
 * into an HttpTask, optionally shows a ProgressHUD, and sends. Both callbacks record the outcome
 * on the task, close the dialog and go to baseUserDoInUI, which logs the task, parses String
 * bodies into CommonRespInfo and calls userDoInUI. Subclasses must set mContext before loading or
 * toasting. They can pass the task to commonHandleHttpError to get a success flag and a matching
 * toast.
 */
package com.fentetor.tiaoshishop.adapter;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import com.fentetor.tiaoshishop.application.TiaoshiSPApplication;
import com.fentetor.tiaoshishop.utils.CheckNetwork;
import com.fentetor.tiaoshishop.utils.HttpTask;
import com.fentetor.tiaoshishop.widget.ProgressHUD;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.net.UnknownHostException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

public abstract class BaseHttpAdapter extends
		RecyclerView.Adapter {
	
	protected HttpUtils httpUtils = TiaoshiSPApplication.getGlobalHttpUtils();
	protected Context mContext;

	/**
	 * A single Toast is reused so that a new message replaces the text on screen instead of
	 * queuing another toast.
	 */
	private Toast mToast = null;

	/**
	 * 显示Toast
	 * 
	 * @param msg
	 */
	public void showToast(String msg) {
		if (mToast == null) {
			mToast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(msg);
		}
		mToast.show();
	}

	/**
	 * 加载
	 * 
	 * @param asyncNum
	 *            异步编号,根据异步变化提示
	 * @param httpMethod
	 * @param url
	 * @param requestParams
	 * @param dialogMsg
	 *            正在加载中
	 * @param showDialog
	 * @param cancelable
	 */
	public void loadData(int asyncNum, HttpRequest.HttpMethod httpMethod, String url,
			RequestParams requestParams, String dialogMsg, boolean showDialog,
			boolean cancelable) {
		// When offline only a toast appears: no request is sent and userDoInUI is never called.
		if (!CheckNetwork.checkNetworkAvailable(mContext)) {
			showToast("请联网后操作");
		} else {
			HttpTask httpTask = new HttpTask();
			httpTask.setAsyncNum(asyncNum);
			httpTask.setUrl(url);
			httpTask.setHttpMethod(httpMethod);
			httpTask.setReqeustParams(requestParams);

			httpTask.setDialogMsg(dialogMsg);
			httpTask.setShowDialog(showDialog);
			httpTask.setReqeustCancelable(cancelable);

			loadData(httpTask);
		}
	}

	private void loadData(final HttpTask httpTask) {
		RequestParams requestParams = httpTask.getReqeustParams();
		// A missing params object is replaced with an empty one, so send always receives params.
		if (requestParams == null) {
			requestParams = new RequestParams();
			httpTask.setReqeustParams(requestParams);
		}

		if (httpTask.isShowDialog()) {
			// 显示加载框
			Dialog dialog = getLoadingDialog(httpTask);
			dialog.setCancelable(httpTask.isReqeustCancelable());
			httpTask.setLoadingDialog(dialog);
			dialog.show();
		}

		httpUtils.send(httpTask.getHttpMethod(), httpTask.getUrl(),
				httpTask.getReqeustParams(), new RequestCallBack<Object>() {

					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {
						httpTask.setSuccess(true);
						httpTask.setResponseInfo(responseInfo);

						// If the user cancelled a cancelable dialog before the reply, isShowing is
						// false and the result is dropped, so userDoInUI is not called. The
						// failure branch below does the same.
						if (httpTask.isShowDialog()) {
							Dialog dialog = httpTask.getLoadingDialog();
							if (dialog != null && dialog.isShowing()) {
								dialog.cancel();
								baseUserDoInUI(httpTask);
							}
						} else {
							baseUserDoInUI(httpTask);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						httpTask.setSuccess(false);
						httpTask.setHttpException(error);

						if (httpTask.isShowDialog()) {
							Dialog dialog = httpTask.getLoadingDialog();
							if (dialog != null && dialog.isShowing()) {
								dialog.cancel();
								baseUserDoInUI(httpTask);
							}
						} else {
							baseUserDoInUI(httpTask);
						}

					}
				});

	}

	private void baseUserDoInUI(HttpTask httpTask) {
		String tag = httpTask.getLogString();

		StringBuilder sb = new StringBuilder();
		sb.append("************************start************************")
				.append("\n").append(tag).append("\n")
				.append("*************************end*************************");
		LogUtils.i(sb.toString());

		int async_tag = httpTask.getAsyncNum();
		ResponseInfo<Object> responseInfo = httpTask.getResponseInfo();
		// Only onSuccess sets a response, so a failed task arrives here with none. A success with
		// a null response ends in the server-error toast.
		if (null != responseInfo) {
			Object result = responseInfo.result;
			CommonRespInfo commonRespInfo = null;
			// JSON is parsed only for String results; a body that is not JSON ends here with a toast.
			if (result instanceof String) {
				try {
					JSONObject jsonObject = new JSONObject(result.toString());
					commonRespInfo = new CommonRespInfo();
					// optString returns a default instead of throwing when a key is absent, so
					// only a body that is not valid JSON reaches the catch.
					commonRespInfo.respCode = jsonObject.optString("respCode");
					commonRespInfo.respMsg = jsonObject.optString("respMsg");
					commonRespInfo.data = jsonObject.optString("data");
				} catch (Exception e) {
					e.printStackTrace();
					showToast("服务器错误！");
					return;
				}

			}
			// For a result that is not a String, commonRespInfo stays null.
			userDoInUI(async_tag, result, httpTask, commonRespInfo);
		} else if (!httpTask.isSuccess()) {
			// A failed request has no response; commonHandleHttpError tells the user why.
			userDoInUI(async_tag, null, httpTask, null);
		} else {
			showToast("服务器错误！");
		}
	}



	public abstract void userDoInUI(int async_tag, Object result,
			HttpTask httpTask, CommonRespInfo commonRespInfo);

	private Dialog getLoadingDialog(HttpTask httpTask) {
		Dialog dialog;
		// Falls back to a default loading text when the task has no message.
		if (httpTask.getDialogMsg() == null) {
			dialog = ProgressHUD.show(mContext, "加载中...", true, null);
		} else {
			dialog = ProgressHUD.show(mContext, httpTask.getDialogMsg(), true,
					null);
		}

		return dialog;
	}

	/**
	 * Holds the raw string fields of the reply; data is left as JSON text for the subclass to
	 * parse.
	 */
	public class CommonRespInfo {
		public String data;
		public String respCode;
		public String respMsg;

	}
	
	/**
	 * 处理http请求的错误
	 * @param httpTask
	 * @param respInfo
	 * @return true 请求成功
	 * 			false 请求失败
	 */
	protected boolean commonHandleHttpError(HttpTask httpTask , CommonRespInfo respInfo){
		boolean isSuccess = false;
		
		// Compares respCode as the string "0". When the task succeeded, respInfo must be non-null
		// here.
		if(httpTask.isSuccess()){
			if("0".equals(respInfo.respCode)){
				isSuccess = true;
			}else{
				showToast(respInfo.respMsg + "   错误代码：" + respInfo.respCode);
			}
		}else{
			// Picks the message from the cause of the HttpException. An unknown host means no
			// network and a connect timeout means a timeout. Any other cause, including none,
			// gives the generic no-response message.
			Throwable throwable = httpTask.getHttpException().getCause();
			if (throwable instanceof UnknownHostException) {
				showToast("请联网操作");
			} else if (throwable instanceof ConnectTimeoutException) {
				showToast("请求超时");
			} else {
				showToast("服务器未响应");
			}
			
		}
		
		return isSuccess;
		
	}
}
