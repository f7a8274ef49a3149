/*
 * A compound toolbar view that inflates the tool_bar layout into itself and wires a title plus
 * four image buttons: print, back, scan and menu. Print and the first menu entry only act when the
 * hosting context is a MessageActivity: print asks for confirmation and then calls onPrint, and
 * the menu entry either opens SearchBTActivity when no printer device is set or asks for the print
 * state. Back and scan clicks are passed on to the callbacks given to setOnClickBack and
 * setOnClickScan. The second menu entry opens a quit dialog that either finishes the host or goes
 * back to LoginActivity, so the context must be an Activity.
 */
package com.miralor.aslfmgr.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import me.kareluo.ui.OptionMenu;
import me.kareluo.ui.OptionMenuView;
import me.kareluo.ui.PopupMenuView;

import net.miralor.aslfmgr.R;

/**
 * 自定义工具条
 * 
 */
public class MyToolBar extends RelativeLayout {
	/**
	 * Colored white in the constructor; setTitle writes into it.
	 */
	TextView tvTitle = null;
	/**
	 * Kept from the constructor and used as dialog owner and intent source. It is also cast to
	 * MessageActivity or Activity, so the host type decides which actions work.
	 */
	Context context = null;
	/**
	 * Receives back-button clicks; set through setOnClickBack.
	 */
	ICallBack icallBack = null;
	/**
	 * Receives scan-button clicks; reuses the same interface as the back callback.
	 */
	ICallBack iCallBackScan = null;
	/**
	 * Popup menu labels; showMenu dispatches clicks by index, so index 0 must stay the
	 * printer-connection entry and index 1 the quit entry.
	 */
	public static String[] menuList = new String[] {
			"打印连接", "退出"
	};

	/**
	 * Single-method callback that is handed the clicked view.
	 */
	public interface ICallBack {
		public void onClickBack(View v);
	}

	public MyToolBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		// attachToRoot is true, so the layout's children become children of this view and the
		// findViewById calls below can find them.
		layoutInflater.inflate(R.layout.tool_bar, this, true);

		tvTitle = (TextView) findViewById(R.id.tv_tab_top_left);
		tvTitle.setTextColor(Color.WHITE);
		// 打印按钮
		ImageView imgPrint = (ImageButton) findViewById(R.id.btn_tab_top_left);
		imgPrint.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				// In any other host activity the print button does nothing.
				if (context instanceof MessageActivity) {
					new AlertDialog.Builder(context)
							.setTitle("打印")
							.setMessage("是否确定打印")
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										// Empty handler; the dialog closes itself when a button is
										// pressed.
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									})
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											((MessageActivity) context)
													.onPrint();
										}

									}).create().show();

				}

			}
		});

		// 返回按钮
		ImageView imgBack = (ImageButton) findViewById(R.id.btn_tab_top_back);
		imgBack.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Calls the callback directly, so setOnClickBack must be called before the button
				// can be clicked.
				icallBack.onClickBack(v);
			}
		});

		// 扫描按钮
		ImageButton imgScan = (ImageButton) findViewById(R.id.btn_tab_top_scan);
		imgScan.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Likewise, setOnClickScan must be called before the scan button is clicked.
				iCallBackScan.onClickBack(v);
			}
		});

		// 菜单图标
		ImageView imgMenu = (ImageButton) findViewById(R.id.btn_tab_top_right);
		imgMenu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showMenu(v);
			}
		});
	}

	public void setOnClickBack(ICallBack icallBack) {
		this.icallBack = icallBack;
	}

	public void setOnClickScan(ICallBack iCallBackScan) {
		this.iCallBackScan = iCallBackScan;
	}

	/**
	 * Builds a new popup on every call from menuList, stacks the items vertically and shows it
	 * anchored to the tapped view.
	 */
	public void showMenu(View v) {

		PopupMenuView menuView = new PopupMenuView(context);
		List<OptionMenu> optionMenus = new ArrayList<OptionMenu>();
		for (int i = 0; i < menuList.length; i++) {
			optionMenus.add(new OptionMenu(menuList[i]));
		}

		menuView.setMenuItems(optionMenus);
		menuView.setOrientation(LinearLayout.VERTICAL);
		menuView.setSites(3);

		menuView.setOnMenuClickListener(new OptionMenuView.OnOptionMenuClickListener() {
			@Override
			public boolean onOptionMenuClick(int position, OptionMenu menu) {
				// With no printerDev set, the user is sent to SearchBTActivity to pick a device;
				// with one already set, the host reports its print state instead.
				if (position == 0) {
					if (context instanceof MessageActivity) {
						if (((MessageActivity) context).printerDev == null) {
							Intent i = new Intent(context,
									SearchBTActivity.class);
							context.startActivity(i);
						} else {
							((MessageActivity) context).getPrintState();
						}
					}
				} else if (position == 1) {
					showQuitAlert();
				}
				return true;
			}
		});
		menuView.show(v);
	}

	/**
	 * 检查打印数据，无法获取时提示错误
	 */
	public void print(final MessageActivity activity) {
		// When getSnapshot returns null, the thrown exception is caught at once and its message is
		// shown in a toast. An exception from getSnapshot itself is shown the same way, and a
		// non-null snapshot leads to no further action.
		try {
			if (activity.getSnapshot() == null) {
				throw new Exception("无法获取打印数据");
			}
		} catch (Exception e) {
			Toast.makeText(activity, "打印错误:" + e.getMessage(), Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Casts the context, so this only works when the toolbar sits in an Activity.
	 */
	public void onExit() {
		((Activity) context).finish();
	}

	/**
	 * The login screen is started before the current activity finishes, so the user lands on login
	 * rather than on the previous screen.
	 */
	public void onBackLogin() {
		Intent i = new Intent(context, LoginActivity.class);
		context.startActivity(i);
		((Activity) context).finish();

	}

	/**
	 * Three choices: cancel does nothing, the neutral button finishes the host, and the positive
	 * button returns to login.
	 */
	public void showQuitAlert() {
		new AlertDialog.Builder(context)
				.setTitle("退出")
				.setMessage("是否确定退出？")
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.setNeutralButton("退出", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						onExit();
					}
				})
				.setPositiveButton("返回登录",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								onBackLogin();
							}

						}).create().show();

	}

	public void setTitle(String title) {
		tvTitle.setText(title);
	}
}
