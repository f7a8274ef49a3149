// Stand-in for the popup menu library's PopupMenuView: an OptionMenuView shown in a PopupWindow
// above (site 0) or below (site 3) its anchor.
package me.kareluo.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import java.util.List;

public class PopupMenuView extends PopupWindow {
	public static final int SITE_TOP = 0;
	public static final int SITE_BOTTOM = 3;

	private final OptionMenuView menuView;
	private int site = SITE_BOTTOM;

	public PopupMenuView(Context context) {
		super(context);
		menuView = new OptionMenuView(context);
		setContentView(menuView);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
	}

	public void setMenuItems(List<OptionMenu> menus) {
		menuView.setMenuItems(menus);
	}

	public void setOrientation(int orientation) {
		menuView.setOrientation(orientation);
	}

	public void setSites(int... sites) {
		// Only the first site counts, and any site but 0 shows below; the library tries each given
		// site in turn until one fits.
		if (sites.length > 0) {
			site = sites[0];
		}
	}

	public void setOnMenuClickListener(final OptionMenuView.OnOptionMenuClickListener listener) {
		menuView.setOnOptionMenuClickListener((position, menu) -> {
			boolean handled = listener.onOptionMenuClick(position, menu);
			if (handled) {
				dismiss();
			}
			return handled;
		});
	}

	public void show(View anchor) {
		if (site == SITE_TOP) {
			menuView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			showAsDropDown(anchor, 0, -(anchor.getHeight() + menuView.getMeasuredHeight()));
		} else {
			showAsDropDown(anchor);
		}
	}
}
