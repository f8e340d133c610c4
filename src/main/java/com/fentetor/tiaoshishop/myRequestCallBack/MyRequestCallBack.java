package com.fentetor.tiaoshishop.myRequestCallBack;

import android.content.Context;
import android.os.Handler;

import com.fentetor.tiaoshishop.widget.ProgressHUD;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

/**
 * Parses the reply with Gson into the class of the given model and posts it as msg.obj with the
 * given what. A network failure posts FAILURE, a reply that cannot be parsed posts PARSE_ERROR;
 * both carry no object and close the dialog, if one was given.
 */
public class MyRequestCallBack extends RequestCallBack<String> {

	/**
	 * These are sent with no object, so a caller's own what must not be 200 or 300.
	 */
	public static final int FAILURE = 200;
	public static final int PARSE_ERROR = 300;

	private final Handler handler;
	private final int what;
	private final Object model;
	private final ProgressHUD dialog;

	public MyRequestCallBack(Context context, Handler handler, int what, Object model) {
		this(context, handler, what, model, null);
	}

	public MyRequestCallBack(Context context, Handler handler, int what, Object model, ProgressHUD dialog) {
		this.handler = handler;
		this.what = what;
		this.model = model;
		this.dialog = dialog;
	}

	@Override
	public void onSuccess(ResponseInfo<String> responseInfo) {
		Object parsed = null;
		try {
			// Only model's class is used, and the instance passed in is never filled. Empty text
			// parses to null, which counts as PARSE_ERROR.
			parsed = new Gson().fromJson(responseInfo.result, model.getClass());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (parsed == null) {
			dismissDialog();
			handler.sendEmptyMessage(PARSE_ERROR);
		} else {
			// The dialog stays open on success; this class only closes it on a failure.
			handler.sendMessage(handler.obtainMessage(what, parsed));
		}
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		dismissDialog();
		handler.sendEmptyMessage(FAILURE);
	}

	private void dismissDialog() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
