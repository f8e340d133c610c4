package com.fentetor.tiaoshishop.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.fentetor.tiaoshishop.R;
import com.fentetor.tiaoshishop.fragment.DemoListFragment;
import com.fentetor.tiaoshishop.fragment.HomeFragment;
import com.fentetor.tiaoshishop.fragment.MessageFragment;
import com.fentetor.tiaoshishop.fragment.SettingFragment;

/**
 * The four tabs 首页, 消息, 设置 and 发现. HomeFragment is added at start (SettingFragment finds it as
 * getFragments().get(0)); the others are added when their tab is first opened, once Home's
 * auto-login has set the shop they read, and then switched with hide/show.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {

	private static final int COLOR_SELECTED = 0xFFFF7F00;
	private static final int COLOR_NORMAL = 0xFF666666;

	/**
	 * Index i here matches index i in tabs. This order decides which tab opens which fragment.
	 */
	private final Fragment[] fragments = { new HomeFragment(), new MessageFragment(), new SettingFragment(),
			new DemoListFragment() };
	private TextView[] tabs;
	private int current;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		tabs = new TextView[] { (TextView) findViewById(R.id.main_tab_home),
				(TextView) findViewById(R.id.main_tab_message), (TextView) findViewById(R.id.main_tab_setting),
				(TextView) findViewById(R.id.main_tab_discover) };
		for (TextView tab : tabs) {
			tab.setOnClickListener(this);
		}
		// Only Home is added now, matching current's starting value of 0.
		getSupportFragmentManager().beginTransaction().add(R.id.main_container, fragments[0]).commit();
		colorTabs();
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < tabs.length; i++) {
			// A tap on the tab already shown does nothing.
			if (tabs[i] == v && i != current) {
				FragmentTransaction t = getSupportFragmentManager().beginTransaction().hide(fragments[current]);
				// getActivity() stays null until the fragment is added. The first open of a tab
				// adds it, and later opens only show it.
				if (fragments[i].getActivity() == null) {
					t.add(R.id.main_container, fragments[i]);
				} else {
					t.show(fragments[i]);
				}
				t.commit();
				current = i;
				colorTabs();
			}
		}
	}

	private void colorTabs() {
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setTextColor(i == current ? COLOR_SELECTED : COLOR_NORMAL);
		}
	}
}
