/*
 * Process-wide state shared by all screens: the login model, whose presence is what isLogin
 * reports, the cached avatar bitmap, lazily created HTTP and image loaders, and a list of
 * activities to finish together. instance is set in onCreate, which Android runs before any
 * activity starts. The bitmap getters read instance.
 */
package com.fentetor.tiaoshishop.application;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;

import com.fentetor.tiaoshishop.model.UserLoginModel;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the logged-in shop, its avatar, the shared HttpUtils/BitmapUtils and the activities that
 * logout or registration closes together.
 */
public class TiaoshiSPApplication extends Application {

	/**
	 * Null until a login stores it. StoreSettingFragment reads shop_id and token from it for each
	 * request.
	 */
	public static UserLoginModel globalUserLoginModel;
	public static Bitmap globalUserBitmap;

	private static TiaoshiSPApplication instance;
	private static HttpUtils httpUtils;

	private BitmapUtils bitmapUtils;
	/** Kept apart from bitmapUtils so that the avatar cache can be cleared on its own. */
	private BitmapUtils userphotoBitmapUtils;
	private final List<Activity> activities = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static TiaoshiSPApplication getInstance() {
		return instance;
	}

	public static boolean isLogin() {
		return globalUserLoginModel != null;
	}

	/**
	 * synchronized, so simultaneous first calls still create a single HttpUtils.
	 */
	public static synchronized HttpUtils getGlobalHttpUtils() {
		if (httpUtils == null) {
			httpUtils = new HttpUtils();
		}
		return httpUtils;
	}

	public static BitmapUtils getGlobalBitmapUtils() {
		if (instance.bitmapUtils == null) {
			instance.bitmapUtils = new BitmapUtils(instance);
		}
		return instance.bitmapUtils;
	}

	public static BitmapUtils getUserphotoBitmapUtils() {
		if (instance.userphotoBitmapUtils == null) {
			instance.userphotoBitmapUtils = new BitmapUtils(instance);
		}
		return instance.userphotoBitmapUtils;
	}

	public void addActivity(Activity activity) {
		// The contains check keeps an activity from being registered twice, so one
		// finishAllActivity calls finish on it only once.
		if (!activities.contains(activity)) {
			activities.add(activity);
		}
	}

	public void finishAllActivity() {
		for (Activity activity : activities) {
			activity.finish();
		}
		// Cleared after the loop so the list stops holding the finished activities.
		activities.clear();
	}
}
