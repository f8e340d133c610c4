/*
 * Sends HTTP requests through the HttpUtils obtained from the application and delivers each
 * outcome to a subclass. Each public loadData overload first checks connectivity, then packs its
 * arguments into an HttpTask and passes it to the private loadData, which fills in empty
 * parameters, optionally shows a loading dialog and sends the request. The callbacks record
 * success, response or exception on that same task, close the dialog and call baseUserDoInUI,
 * which parses a String body into CommonRespInfo before calling the abstract userDoInUI.
 * Subclasses can then call commonHandleHttpError to turn the task and parsed body into a yes/no
 * answer plus a toast.
 */
package com.fentetor.tiaoshishop.fragment;

import android.app.Dialog;
import android.util.Log;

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

public abstract class BaseHttpFragment extends BaseFragment {

	/**
	 * Fetched from the application once per fragment instance; every request from this fragment is
	 * sent through it.
	 */
	HttpUtils httpUtils = TiaoshiSPApplication.getGlobalHttpUtils();

	/**
	 * 加载数据-重载必须要有的参数
	 * 
	 * @param async_tag
	 *            告诉成功回调是那一个url响应的,唯一性
	 * @param url
	 *            请求的url
	 * @param params
	 *            参数封装
	 * @param isShowDialog
	 *            是否要弹出对话框
	 */
	public void loadData(int async_tag, String url, RequestParams params,
			boolean isShowDialog) {
		// With no network the request is dropped after a toast: no HttpTask is built and
		// userDoInUI is not called for this tag.
		if (!CheckNetwork.checkNetworkAvailable(getActivity())) {
            showToast("请联网后操作");
		} else {
			HttpTask httpTask = new HttpTask();
			httpTask.setAsyncNum(async_tag);
			httpTask.setUrl(url);
			httpTask.setHttpMethod(HttpRequest.HttpMethod.POST);
			httpTask.setReqeustParams(params);
			httpTask.setShowDialog(isShowDialog);
			// This shortest overload always sends POST and makes the dialog not cancelable with
			// Back.
			httpTask.setReqeustCancelable(false);

			loadData(httpTask);
		}
	}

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
	 */
	public void loadData(int asyncNum, HttpRequest.HttpMethod httpMethod, String url,
			RequestParams reqeustParams, boolean isShowDialog,
			boolean requestCancelable) {

		if (!CheckNetwork.checkNetworkAvailable(getActivity())) {//没网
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
	 * @param dialogMsg
	 *            对话框文字
	 * @param isShowDialog
	 *            是否要弹出对话框
	 * @param requestCancelable
	 *            点击Back键的时候 dialog 是否可以被dismiss
	 */
	public void loadData(int asyncNum, HttpRequest.HttpMethod httpMethod, String url,
			RequestParams reqeustParams, String dialogMsg, boolean isShowDialog,boolean requestCancelable) {

		if (!CheckNetwork.checkNetworkAvailable(getActivity())) {
            showToast("请联网后操作");
		} else {
			HttpTask httpTask = new HttpTask();
			httpTask.setAsyncNum(asyncNum);
			httpTask.setUrl(url);
			httpTask.setHttpMethod(httpMethod);
			httpTask.setReqeustParams(reqeustParams);
			httpTask.setDialogMsg(dialogMsg);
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
		// Callers may pass null, as ChooseCategoryFragment does; an empty RequestParams is stored
		// back on the task so the send below and any later reader of the task see the same
		// non-null object.
		if (requestParams == null) {
			requestParams = new RequestParams();
			httpTask.setReqeustParams(requestParams);
		}
		// 需要dialog的话--》那就先show（）

		if (httpTask.isShowDialog()) {
			Dialog loadingDialog = getLoadingDialog();
			// Cancelable means Back can dismiss the dialog; if it is dismissed before the reply,
			// the callbacks below find it not showing and skip baseUserDoInUI, so the subclass
			// never hears of that request.
			loadingDialog.setCancelable(httpTask.isReqeustCancelable());
			httpTask.setLoadingDialog(loadingDialog);
			loadingDialog.show();
		}

		// The request runs asynchronously; the captured task object carries all state from sending
		// to delivery.
		httpUtils.send(httpTask.getHttpMethod(), httpTask.getUrl(),
				httpTask.getReqeustParams(), new RequestCallBack<Object>() {

					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {
						Log.e("responseInfo", responseInfo.result.toString()
								+ "");
						// Only this path stores a ResponseInfo on the task, and baseUserDoInUI
						// reads it to decide whether the subclass is called.
						httpTask.setSuccess(true);
						httpTask.setResponseInfo(responseInfo);
						if (httpTask.isShowDialog()) {
							Dialog progressDialog = httpTask.getLoadingDialog();

							if (progressDialog != null
									&& progressDialog.isShowing()) {
									// The dialog is closed before the subclass runs; with
									// isShowDialog false the result goes straight through.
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
						// The exception is kept for commonHandleHttpError, which reads its cause
						// to pick a message.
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
		// Logs the task's summary between start and end markers before delivery.
		String logStr = httpTask.getLogString();
		StringBuilder sb = new StringBuilder();
		sb.append("************************start************************")
				.append("\n");
		sb.append(logStr).append("\n");
		sb.append("*************************end*************************");
		LogUtils.i(sb.toString());

		int async_tag = httpTask.getAsyncNum();
		ResponseInfo<Object> responseInfo = httpTask.getResponseInfo();
		// When no ResponseInfo is set on the task, the subclass is not called and only a toast is
		// shown.
		if (responseInfo != null) {
			Object result = responseInfo.result;
			CommonRespInfo commonRespInfo = null;
			// Only String bodies are parsed. Otherwise commonRespInfo stays null and subclasses
			// must handle null. A body that is not JSON ends here with a toast.
			if (result instanceof String) {
				try {
					JSONObject jsonObject = new JSONObject(result.toString());
					commonRespInfo = new CommonRespInfo();
					// optString returns an empty string for a missing key, so a body like
					// {"respMsg":"x"} gives respCode "" rather than null; data keeps a nested
					// array or object as its JSON text.
					commonRespInfo.respCode = jsonObject.optString("respCode");
					commonRespInfo.respMsg = jsonObject.optString("respMsg");
					commonRespInfo.data = jsonObject.optString("data");
					Log.e("============",commonRespInfo.respCode+commonRespInfo.respMsg);
				} catch (Exception e) {
					e.printStackTrace();
					showToast("服务器错误！");
					return;
				}
			}
			
			// result is passed as received; commonRespInfo is null unless the body was a String.
			userDoInUI(async_tag, result, httpTask,commonRespInfo);
		} else {
            showToast("服务器错误！");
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
	public abstract void userDoInUI(int async_tag, Object result,HttpTask httpTask,CommonRespInfo commonRespInfo);
	
	/**
	 * 需求很多情况下，每次请求返回都要判断结果是否成功...
	 * @param httpTask
	 * @return boolean 判断这个请求是否成功，true 成功，false，失败
	 */
	protected boolean commonHandleHttpError(HttpTask httpTask,CommonRespInfo commonRespInfo){
		//默认失败。
		boolean success = false;
		// isSuccess only says the transport worked; the server's own respCode then decides.
		if (httpTask.isSuccess()) {
			// Success needs respCode exactly "0"; the empty-string prefix turns a null code into
			// "null", so {"respCode":"0"} passes while "1" or a missing code shows respMsg as the
			// toast and returns false.
			if (("0").equals(""+commonRespInfo.respCode)) {
				//成功！
				success = true;
			}
			else {
	            showToast(commonRespInfo.respMsg);
			}
		} else {
			HttpException httpException = httpTask.getHttpException();
			// The toast follows the exception's cause: unknown host, connect timeout, or anything
			// else, including a null cause.
			Throwable cause = httpException.getCause();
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
		// A new HUD is built on each call; it is stored on the task so each request closes its own
		// dialog.
		return ProgressHUD.show(getActivity(), "加载中...", true ,null);
	}
	
	// 封装响应消息
   public class CommonRespInfo{
	   /**
	    * Filled from the top-level JSON keys of the same names; data holds the nested value as
	    * JSON text for the subclass to parse further.
	    */
	   public String respCode;
	   public String debugInfo;
	   public String respMsg;
	   public String data;
  }
}
