// Stand-in for the popup menu library's OptionMenuView: a row or column of clickable entries.
package me.kareluo.ui;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class OptionMenuView extends LinearLayout {

	public interface OnOptionMenuClickListener {
		boolean onOptionMenuClick(int position, OptionMenu menu);
	}

	OnOptionMenuClickListener listener;

	public OptionMenuView(Context context) {
		super(context);
		setBackgroundColor(Color.parseColor("#37474F"));
	}

	public void setMenuItems(List<OptionMenu> menus) {
		removeAllViews();
		for (int i = 0; i < menus.size(); i++) {
			final int position = i;
			final OptionMenu menu = menus.get(i);
			TextView tv = new TextView(getContext());
			tv.setText(menu.getTitle());
			tv.setTextColor(Color.WHITE);
			tv.setTextSize(16);
			tv.setPadding(24, 16, 24, 16);
			tv.setOnClickListener(v -> onClick(position, menu));
			addView(tv);
		}
	}

	void onClick(int position, OptionMenu menu) {
		if (listener != null) {
			listener.onOptionMenuClick(position, menu);
		}
	}

	public void setOnOptionMenuClickListener(OnOptionMenuClickListener listener) {
		this.listener = listener;
	}
}
