package com.miralor.aslfmgr.view;

import android.content.Intent;

/**
 * One tab of a TabHostActivity: its 1-based id, title, icon, background and content intent.
 */
public class TabItem {
	private final int id;
	private final String title;
	private final int icon;
	private final int bg;
	private final Intent intent;

	public TabItem(int id, String title, int icon, int bg, Intent intent) {
		this.id = id;
		this.title = title;
		this.icon = icon;
		this.bg = bg;
		this.intent = intent;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public int getIcon() {
		return icon;
	}

	public int getBg() {
		return bg;
	}

	public Intent getIntent() {
		return intent;
	}
}
