/*
 * Runs the same request flow as BaseHttpFragment, but hands the subclass the raw response as a
 * String instead of a parsed envelope. The single public loadData checks connectivity, packs its
 * arguments into an HttpTask and passes it to the private loadData, which sends it through
 * HttpUtils with an optional ProgressDialog. Both callbacks record their outcome on the task and
 * call baseUserDoInUI, which also forwards failures with a null result. Subclasses should
 * therefore check commonHandleHttpError before using the string.
 */
package com.fentetor.tiaoshishop.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;

import com.fentetor.tiaoshishop.application.TiaoshiSPApplication;
import com.fentetor.tiaoshishop.utils.CheckNetwork;
import com.fentetor.tiaoshishop.utils.HttpTask;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.net.UnknownHostException;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * 基本处理JSON数据返回去UI线程上的回调。
 * 
 */
public abstract class BaseJSONHttpFragment extends BaseFragment {

	HttpUtils httpUtils = TiaoshiSPApplication.getGlobalHttpUtils();

	/**
	 * 加载数据-重载必须要有的参数
	 * 
	 * @param asyncNum
	 *            告诉成功回调是那一个url响应的 ，唯一性
	 * @param httpMethod
	 *            请求的方式
	 * @param url
	 *            请求的url
	 * @param reqeustParams
	 *            参数封装
	 * @param isShowDialog
	 *            是否要弹出对话框
	 * @param requestCancelable
	 *            点击Back键的时候 dialog 是否可以被dismiss
	 * */
	public void loadData(int asyncNum, HttpRequest.HttpMethod httpMethod, String url,
			RequestParams reqeustParams, boolean isShowDialog,
			boolean requestCancelable) {

		// Without network only a toast is shown and userDoInUI is not called.
		if (!CheckNetwork.checkNetworkAvailable(getActivity())) {
            showToast("请联网后操作");
		} else {
			HttpTask httpTask = new HttpTask();
			httpTask.setAsyncNum(asyncNum);
			httpTask.setUrl(url);
			httpTask.setHttpMethod(httpMethod);
			httpTask.setReqeustParams(reqeustParams);
			httpTask.setShowDialog(isShowDialog);
			httpTask.setReqeustCancelable(requestCancelable);

			loadData(httpTask);
		}
	}

	/**
	 * 1.接口回调 2.onSuccess，onFaile封装为HttpTask，告知是否成功。
	 * 
	 * @param httpTask
	 */
	private void loadData(final HttpTask httpTask) {
		// 请求参数为null时重新生成一个参数类
		RequestParams requestParams = httpTask.getReqeustParams();
		// A null parameter set is replaced and stored on the task before sending.
		if (requestParams == null) {
			requestParams = new RequestParams();
			httpTask.setReqeustParams(requestParams);
		}
		// 需要dialog的话--》那就先show（）
		if (httpTask.isShowDialog()) {
			Dialog loadingDialog = getLoadingDialog();
			// With requestCancelable true, Back can dismiss the dialog; the callbacks then find it
			// not showing, and the subclass is not called for that request.
			loadingDialog.setCancelable(httpTask.isReqeustCancelable());
			httpTask.setLoadingDialog(loadingDialog);
			loadingDialog.show();
		}

		httpUtils.send(httpTask.getHttpMethod(), httpTask.getUrl(),
				httpTask.getReqeustParams(), new RequestCallBack<Object>() {

					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {
						// Success and response are set before baseUserDoInUI runs, because it
						// reads both.
						httpTask.setSuccess(true);
						httpTask.setResponseInfo(responseInfo);
						if (httpTask.isShowDialog()) {
							Dialog progressDialog = httpTask.getLoadingDialog();

							if (progressDialog != null
									&& progressDialog.isShowing()) {
								progressDialog.cancel();
								baseUserDoInUI(httpTask);
							}
						} else {
							baseUserDoInUI(httpTask);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						httpTask.setSuccess(false);
						// Kept so commonHandleHttpError can pick a toast from its cause.
						httpTask.setHttpException(error);
						if (httpTask.isShowDialog()) {
							Dialog progressDialog = httpTask.getLoadingDialog();
							if (progressDialog != null
									&& progressDialog.isShowing()) {
								progressDialog.cancel();
								baseUserDoInUI(httpTask);
							}
						} else {
							baseUserDoInUI(httpTask);
						}
					}
				});
	}

	/**
	 * 将数据返回到程序的回调:UI线程中执行
	 */
	private void baseUserDoInUI(final HttpTask httpTask) {

		int async_tag = httpTask.getAsyncNum();
		ResponseInfo<Object> responseInfo = httpTask.getResponseInfo();
		// Only onSuccess stores a ResponseInfo; a failed request reaches userDoInUI without a
		// result, and commonHandleHttpError tells the user why.
		if (responseInfo != null) {
			Object result = responseInfo.result;
			// The body is handed over via toString, so a non-String result arrives as its string
			// form.
			userDoInUI(async_tag, result.toString(), httpTask);
		} else if (!httpTask.isSuccess()) {
			userDoInUI(async_tag, null, httpTask);
		} else {
            // Reached only when a success was recorded with a null ResponseInfo.
            showToast("请求失败！");
		}

	}

	/**
	 * 让子类继承，在这个里面执行他的逻辑
	 * 
	 * @param async_tag
	 *            回调的标签
	 * @param result
	 *            响应回来的数据
	 * @param httpTask
	 *            httpTask
	 */
	//接口回调
	public abstract void userDoInUI(int async_tag, String result, HttpTask httpTask);
	
	/**
	 * 需求很多情况下，每次请求返回都要判断结果是否成功...
	 * @param httpTask
	 * @return boolean 判断这个请求是否成功，true 成功，false，失败
	 */
	protected boolean commonHandleHttpError(HttpTask httpTask){
		//默认失败。
		boolean success = false;
		// Unlike the base class, only transport success counts and the body is not inspected, so
		// an error reply from the server still returns true.
		if (httpTask.isSuccess()) {
			success = true;
		} else {
			HttpException httpException = httpTask.getHttpException();
			Throwable cause = httpException.getCause();
			// An unknown host gives the offline message, a connect timeout the timeout message,
			// and any other cause the no-response message.
			if (cause instanceof UnknownHostException) {
	            showToast("请联网操作");
			} else if (cause instanceof ConnectTimeoutException) {
                showToast("请求超时");
			} else {
                showToast("服务器未响应");
			}
		}
		return success;
	}

	/**
	 * 获取转圈加载框
	 */
	private Dialog getLoadingDialog() {
		// A new plain ProgressDialog is made per request; loadData sets its cancelability and
		// shows it.
		ProgressDialog progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage("加载中···");
		return progressDialog;
	}

}
