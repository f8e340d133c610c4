/*
 * Settings screen for a logged-in merchant: each row opens another screen, shows a toast or opens
 * a dialog. The root view is cached and reused across onCreateView calls. Store settings open for
 * a result, so that on return the first fragment in the activity's fragment manager, cast to
 * HomeFragment, is refreshed. Logout clears the saved credentials and the application's user
 * globals, opens the login screen and then calls finishAllActivity. This screen sends no HTTP
 * requests, so userDoInUI is empty.
 */
package com.fentetor.tiaoshishop.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentetor.tiaoshishop.R;
import com.fentetor.tiaoshishop.activity.FCActivity;
import com.fentetor.tiaoshishop.application.TiaoshiSPApplication;
import com.fentetor.tiaoshishop.utils.HttpTask;
import com.fentetor.tiaoshishop.widget.TitleBarView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 设置页面
 * 
 */
public class SettingFragment extends BaseHttpFragment implements
		View.OnClickListener {

	/**
	 * Kept across view recreation so that the injected fields and listeners are set up only once.
	 */
	private View rootView;
	private TitleBarView titleBarView;

	/**
	 * onActivityResult checks this code to know the store settings screen has closed.
	 */
	public static final int REQUEST_STORE_SETTING = 0;

	@ViewInject(R.id.title_bar)
	private RelativeLayout title_bar;

	@ViewInject(R.id.iv_setting_store)
	private ImageView iv_setting_store;

	@ViewInject(R.id.rl_setting_change_pwd)
	private RelativeLayout rl_setting_change_pwd;
	
	@ViewInject(R.id.rl_setting_call)
	private RelativeLayout rl_setting_call;
	
	@ViewInject(R.id.rl_setting_about)
	private RelativeLayout rl_setting_about;

	@ViewInject(R.id.rl_setting_version)
	private RelativeLayout rl_setting_version;

	@ViewInject(R.id.rl_setting_logout)
	private RelativeLayout rl_setting_logout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The first call inflates and injects the views. Later calls reuse the cached view and
		// first detach it from its old parent, because a View can have only one parent and adding
		// it again would throw IllegalStateException.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.setting_fragment, null);
			ViewUtils.inject(this, rootView);
			initTitlebar();
			initListener();
		} else {
			ViewGroup p = (ViewGroup) rootView.getParent();
			if (p != null) {
				p.removeView(rootView);
			}
		}

		return rootView;
	}

	private void initListener() {
		iv_setting_store.setOnClickListener(this);
		rl_setting_change_pwd.setOnClickListener(this);
		rl_setting_call.setOnClickListener(this);
		rl_setting_about.setOnClickListener(this);
		rl_setting_version.setOnClickListener(this);
		rl_setting_logout.setOnClickListener(this);
	}

	private void initTitlebar() {
		titleBarView = new TitleBarView(title_bar, "设置");
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.iv_setting_store:
			startActivityForResult(FCActivity.getFCActivityIntent(
					getActivity(), StoreSettingFragment.class),
					REQUEST_STORE_SETTING);
			break;
		case R.id.rl_setting_change_pwd:
			intent = FCActivity.getFCActivityIntent(getActivity(),
					ForgetpwdFragment.class);
			// Marks the caller for ForgetpwdFragment, which receives the extra through
			// FCActivity's intent.
			intent.putExtra("from", "SettingFragment");
			startActivity(intent);
			break;
		case R.id.rl_setting_call:
			call();
			break;
		case R.id.rl_setting_about:
			startActivity(FCActivity.getFCActivityIntent(getActivity(),
					AboutFragment.class));
			break;
		case R.id.rl_setting_version:
			// No check is made; this toast is the row's only action.
			showToast("已是最新版本！");
			break;
		case R.id.rl_setting_logout:
			logout();
			break;

		default:
			break;
		}
	}
	
	
	/**
	 * Builds a custom dialog from isperfect_dialog, restyles its title with a white 20-size font,
	 * and shows the number. The sure button dials and dismisses, and the cancel button only
	 * dismisses.
	 */
	private void call() {
		LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(
				R.layout.isperfect_dialog, null);
		
		LinearLayout li_title = (LinearLayout) linearLayout
				.findViewById(R.id.li_title);
		LinearLayout li_middle = (LinearLayout) linearLayout
				.findViewById(R.id.content);
		li_title.setBackgroundResource(R.drawable.bg_title_custom_dialog);
		
		// Title and content get separate params objects, both full width with height wrapping
		// their content.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		li_title.setLayoutParams(layoutParams);

		LinearLayout.LayoutParams layoutParams_middle = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		li_middle.setLayoutParams(layoutParams_middle);
		TextView textView = (TextView) linearLayout
				.findViewById(R.id.tv_info);
		TextView tv_title = (TextView) linearLayout
				.findViewById(R.id.tv_title_show);
		tv_title.setTextSize(20);
		tv_title.setTextColor(Color.parseColor("#ffffff"));
		Button but_sure = (Button) linearLayout
				.findViewById(R.id.sure_perfect_btn);
		Button but_cancel = (Button) linearLayout
				.findViewById(R.id.cancel_perfect_btn);
		final Dialog dialog = new Dialog(getActivity(), R.style.add_dialog);
		dialog.setContentView(linearLayout);
		tv_title.setText("拨打电话");
		textView.setText("021-5550-0100");

		but_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 直接拨打电话
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "021 5550"+" 0100"));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getActivity().startActivity(intent);
				dialog.dismiss();
			}
		});

		but_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		dialog.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The refresh runs whatever resultCode is returned. The fragment at index 0 must be a
		// HomeFragment, or the cast throws ClassCastException.
		if (requestCode == REQUEST_STORE_SETTING) {
			FragmentManager fm = getActivity().getSupportFragmentManager();
			HomeFragment homeFragment = (HomeFragment) fm.getFragments().get(0);
			
			homeFragment.updateUI();
		}

	}

	private void logout() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage("是否退出？");
		builder.setPositiveButton("退出",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Putting null for a key removes it from the TIAOSHISP preferences, so no
						// saved login name or password remains.
						SharedPreferences.Editor editor = getActivity()
								.getSharedPreferences("TIAOSHISP",
										Context.MODE_PRIVATE).edit();
						editor.putString("LOGIN_NAME", null);
						editor.putString("LOGIN_PWD", null);
						// commit writes synchronously, so the entries are gone before the login
						// screen can read them.
						editor.commit();
						TiaoshiSPApplication.globalUserLoginModel = null;
						TiaoshiSPApplication.globalUserBitmap = null;
						// The login screen starts first, then the current activity is added to the
						// application's list and finishAllActivity is called.
						startActivity(FCActivity.getFCActivityIntent(
								getActivity(), LoginFragment.class));
						TiaoshiSPApplication.getInstance().addActivity(
								(getActivity()));
						TiaoshiSPApplication.getInstance().finishAllActivity();

						dialog.dismiss();

					}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.show();
	}

	/**
	 * Left empty because this fragment never calls loadData.
	 */
	@Override
	public void userDoInUI(int async_tag, Object result, HttpTask httpTask,
			CommonRespInfo commonRespInfo) {

	}

}
