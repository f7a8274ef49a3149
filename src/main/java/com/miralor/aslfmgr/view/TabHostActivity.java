/*
 * Builds a tabbed screen whose tabs are defined by subclasses through the abstract methods.
 * onCreate sets up the window and layout, then runs prepare, initTop, initTabSpec and initBottom
 * in that order. initTop places the subclass header in the top bar, shows the stored username and
 * makes the left text open a URL through MgrUtilDao. initTabSpec asks the subclass for the tab
 * count and, for each index, the indicator text, tag and content intent. setCurrentTab and
 * focusCurrentTab then switch tabs through the shared TabHost and TabWidget fields.
 */
package com.miralor.aslfmgr.view;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.miralor.aslfmgr.dao.MgrUtilDao;

import net.miralor.aslfmgr.R;

public abstract class TabHostActivity extends TabActivity {

	protected TabHost mTabHost;
	private TabWidget mTabWidget;
	private LayoutInflater mLayoutflater;
	private TextView tvUsername;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setTheme(R.style.Theme_Tabhost);
		// This comes after requestWindowFeature because Android rejects window feature requests
		// once content has been set.
		setContentView(R.layout.tab_host);
		mLayoutflater = getLayoutInflater();
		mTabHost = getTabHost();
		mTabWidget = getTabWidget();

		// prepare runs first so a subclass can set up state that getTop and the tab callbacks read
		// afterwards.
		prepare();
		initTop();
		initTabSpec();
		initBottom();
	}

	protected void prepare() {
		return;
	}

	protected void initBottom() {
		return;
	}

	protected void initTop() {
		// The default getTop returns null, so subclasses are expected to supply the header view
		// added here.
		View view = getTop();
		LinearLayout lltop = (LinearLayout) findViewById(R.id.tab_top);
		lltop.addView(view);
		tvUsername = (TextView) lltop.findViewById(R.id.tv_tab_top_right);
		MgrUtilDao mgrUtilDao = MgrUtilDao.getInstance(this);
		tvUsername.setText(mgrUtilDao.getUsername());

		TextView tv_url = (TextView) lltop.findViewById(R.id.tv_tab_top_left);
		tv_url.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				MgrUtilDao mgrUtilDao = MgrUtilDao.getInstance(TabHostActivity.this);
				mgrUtilDao.openUrl(null);
			}
		});

	}

	protected View getTop() {
		return null;
	}

	private void initTabSpec() {
		int count = getTabItemCount();
		// Each index from 0 to count-1 gets one tab; with a count of 3, tabs 0, 1 and 2 are added
		// in order, and each title serves as that tab's tag.
		for (int i = 0; i < count; i++) {
			View view = mLayoutflater.inflate(R.layout.tab_item, null);
			TextView tvItem = (TextView) view.findViewById(R.id.tab_item_tv);
			setTabItemTextView(tvItem, i);
			TabHost.TabSpec tabspec = mTabHost.newTabSpec(getTabItemTitle(i));
			tabspec.setIndicator(view);
			tabspec.setContent(getTabItemIntent(i));
			mTabHost.addTab(tabspec);
		}
	}

	protected abstract int getTabItemCount();

	protected abstract String getTabItemTitle(int i);

	protected abstract void setTabItemTextView(TextView tv, int i);

	protected abstract void setTabItemImageView(ImageView iv, int i);

	protected abstract int getTabItemId(int i);

	protected abstract Intent getTabItemIntent(int i);

	protected int getTabCount() {
		return mTabHost.getTabWidget().getTabCount();
	}

	protected void setCurrentTab(int id) {
		// Out-of-range ids are ignored, so with 3 tabs an id of -1 or 3 leaves the current tab
		// unchanged.
		if (id < 0 || id >= getTabCount()) {
			return;
		}
		mTabHost.setCurrentTab(id);

	}

	protected void focusCurrentTab(int id) {
		mTabWidget.focusCurrentTab(id);
	}

}
