/*
 * Draws a five-item bottom tab bar from the tab_bar layout, highlighting the selected item and
 * showing that tab's option menu as a popup. Picking a menu entry or the last tab resolves a
 * target URL or scan code and hands it to load. load reuses the host activity when it already has
 * the needed kind of screen and otherwise starts a MessageActivity or CaptureActivity. The type
 * field tells load which kind of screen hosts the bar, and toolBar, when set, receives the title
 * of the current choice.
 */
package com.miralor.aslfmgr.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miralor.aslfmgr.dao.MgrUtilDao;
import com.google.zxing.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

import me.kareluo.ui.OptionMenu;
import me.kareluo.ui.OptionMenuView;
import me.kareluo.ui.PopupMenuView;

import net.miralor.aslfmgr.R;

public class MyTabBar extends RelativeLayout {

    Context context = null;
    //当前tab页面
    public static final int TYPE_WEB = 0;
    public static final int TYPE_SCAN = 1;
    //当前tab页面是网页还是扫二维码界面
    public int type = TYPE_WEB;

    /**
     * Optional; setToolBar skips the title update while it is null.
     */
    public MyToolBar toolBar = null;

    TextView tvTabItem1;
    TextView tvTabItem2;
    TextView tvTabItem3;
    TextView tvTabItem4;
    TextView tvTabItem5;

    /**
     * Tab labels by index; the last index has no menu and loads the getMore_url() page directly,
     * and the array length bounds setCurrentTab and showMenu.
     */
    public static String[] tabNameList =
            new String[]{"打印", "扫产品", "验取", "礼服", "爱尚礼服"};
    /**
     * Menu entries for tabs 0 to 3, in that order; getTitle returns the chosen entry as the
     * toolbar title.
     */
    public static String[] item1MenuList =
            new String[]{"收款打印", "预约打印", "零散打印"};
    public static String[] item2MenuList =
            new String[]{"扫产品", "套系下单"};
    public static String[] item3MenuList =
            new String[]{"扫验件", "扫取件", "验件计划", "取件计划"};
    public static String[] item4MenuList =
            new String[]{"扫礼服", "礼服记录"};


    public MyTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.tab_bar, this, true);

        tvTabItem1 = (TextView) findViewById(R.id.tab_item1);
        tvTabItem2 = (TextView) findViewById(R.id.tab_item2);
        tvTabItem3 = (TextView) findViewById(R.id.tab_item3);
        tvTabItem4 = (TextView) findViewById(R.id.tab_item4);
        tvTabItem5 = (TextView) findViewById(R.id.tab_item5);

        // Starts on the last tab; toolBar is still null at this point, so only the highlight is
        // set.
        setCurrentTab(tabNameList.length - 1, 0);
    }

    /**
     * Styles one item and replaces its click handler. A click highlights the item with menu
     * position 0 as the title and opens its menu; for the last tab, which has no menu, it loads
     * that tab's page as a web load.
     */
    private void initTabItem(TextView textView, int index, int bg, int icon) {
        textView.setPadding(5, 5, 5, 5);
        textView.setText(tabNameList[index]);
        textView.setTextColor(Color.WHITE);
        textView.setBackgroundResource(bg);
        textView.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
        textView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setCurrentTab(index, 0);
                showMenu(index, v);

                if (index == tabNameList.length - 1) {
                    load(MgrUtilDao.getInstance(context).getMore_url(), TYPE_WEB, index, 0);
                }
            }
        });
    }

    public void setCurrentTab(int index, int position) {

        // Indexes past the last tab are ignored and the bar is left as it was.
        if (index >= tabNameList.length) {
            return;
        }


        // Every item is reset to the normal background first and the chosen one is then redrawn
        // with the selected background, so only that item stays highlighted; for example, index 2
        // restyles tvTabItem3.
        initTabItem(tvTabItem1, 0, R.drawable.main_tabitem_bg, R.drawable.tab_icon1);
        initTabItem(tvTabItem2, 1, R.drawable.main_tabitem_bg, R.drawable.tab_icon2);
        initTabItem(tvTabItem3, 2, R.drawable.main_tabitem_bg, R.drawable.tab_icon3);
        initTabItem(tvTabItem4, 3, R.drawable.main_tabitem_bg, R.drawable.tab_icon4);
        initTabItem(tvTabItem5, 4, R.drawable.main_tabitem_bg, R.drawable.tab_icon5);

        if (index == 0) {
            initTabItem(tvTabItem1, index, R.drawable.main_tabtoolbar_btn_bg_s, R.drawable.tab_icon1);
        } else if (index == 1) {
            initTabItem(tvTabItem2, index, R.drawable.main_tabtoolbar_btn_bg_s, R.drawable.tab_icon2);
        } else if (index == 2) {
            initTabItem(tvTabItem3, index, R.drawable.main_tabtoolbar_btn_bg_s, R.drawable.tab_icon3);
        } else if (index == 3) {
            initTabItem(tvTabItem4, index, R.drawable.main_tabtoolbar_btn_bg_s, R.drawable.tab_icon4);
        } else if (index == 4) {
            initTabItem(tvTabItem5, index, R.drawable.main_tabtoolbar_btn_bg_s, R.drawable.tab_icon5);
        }

        // For example, index 2 with position 0 sets the title "扫验件".
        setToolBar(getTitle(index, position));

    }

    public void showMenu(int index, View anchor) {

        // The last tab has no menu.
        if (index >= tabNameList.length - 1) {
            return;
        }

        String[] menuList = null;
        if (index == 0) {
            menuList = item1MenuList;
        } else if (index == 1) {
            menuList = item2MenuList;
        } else if (index == 2) {
            menuList = item3MenuList;
        } else if (index == 3) {
            menuList = item4MenuList;
        }

        List<OptionMenu> menuItems = new ArrayList<OptionMenu>();
        for (int i = 0; i < menuList.length; i++) {
            menuItems.add(new OptionMenu(menuList[i]));
        }

        PopupMenuView menuView = new PopupMenuView(context);
        menuView.setMenuItems(menuItems);
        menuView.setOrientation(LinearLayout.VERTICAL);
        menuView.setSites(0);
        // Each (tab, entry) pair resolves either to a URL from MgrUtilDao with TYPE_WEB or to a
        // scan code written as a digit string with TYPE_SCAN; load parses that string back with
        // Integer.valueOf.
        menuView.setOnMenuClickListener(new OptionMenuView.OnOptionMenuClickListener() {
            @Override
            public boolean onOptionMenuClick(int position, OptionMenu menu) {
                String url = "";
                int loadType = TYPE_WEB;
                MgrUtilDao dao = MgrUtilDao.getInstance(context);

                if (index == 0) {
                    //收款打印
                    if (position == 0) {
                        url = dao.sklb_url;
                        loadType = TYPE_WEB;
                    }
                    //预约打印
                    else if (position == 1) {
                        url = dao.ddlb_url;
                        loadType = TYPE_WEB;
                    }
                    //零散打印
                    else if (position == 2) {
                        url = dao.lslb_url;
                        loadType = TYPE_WEB;
                    }
                } else if (index == 1) {
                    //扫产品
                    if (position == 0) {
                        loadType = TYPE_SCAN;
                        url = "0";
                    }
                    //套系下单
                    else if (position == 1) {
                        url = dao.txxd_url;
                        loadType = TYPE_WEB;
                    }
                } else if (index == 2) {
                    //扫验件
                    if (position == 0) {
                        loadType = TYPE_SCAN;
                        url = "2";
                    }
                    //扫取件
                    else if (position == 1) {

                        loadType = TYPE_SCAN;
                        url = "3";
                    }
                    //验件计划
                    else if (position == 2) {
                        url = dao.getYj_url();
                        loadType = TYPE_WEB;
                    }
                    //取件计划
                    else if (position == 3) {
                        url = dao.getQj_url();
                        loadType = TYPE_WEB;
                    }
                } else if (index == 3) {
                    //扫礼服
                    if (position == 0) {
                        loadType = TYPE_SCAN;
                        url = "1";
                    }
                    //礼服记录
                    else if (position == 1) {
                        url = dao.getLf_url();
                        loadType = TYPE_WEB;
                    }
                }

                // For example, tab 2, entry 2 ("验件计划") loads dao.getYj_url() as a web page titled
                // "验件计划".
                load(url, loadType, index, position);

                return true;
            }
        });


        menuView.show(anchor);
    }

    public void load(String url, int loadType, int index, int position) {
        // The title is updated before any screen change.
        setToolBar(getTitle(index, position));


        // For the same kind of screen the current activity is reused, either reloading its web
        // view through init or only switching the capture screen's scanType.
        if (type == TYPE_WEB && loadType == TYPE_WEB) {
            MessageActivity activity = (MessageActivity) context;
            activity.init(url);
        } else if (type == TYPE_SCAN && loadType == TYPE_SCAN) {
            CaptureActivity activity = (CaptureActivity) context;
            activity.scanType = Integer.valueOf(url);
        } else {
            // A web target chosen while type is TYPE_SCAN starts a new MessageActivity with the
            // url, tab index and menu position as extras, and finishes the current screen.
            if (loadType == TYPE_WEB) {
                Intent intent = new Intent(context, MessageActivity.class);

                Bundle bundle = new Bundle();
                bundle.putString("url", url);
                bundle.putInt("index", index);
                bundle.putInt("position", position);
                intent.putExtras(bundle);

                context.startActivity(intent);
                ((Activity) context).finish();

            } else if (loadType == TYPE_SCAN) {

                Intent intent = new Intent(context, CaptureActivity.class);

                Bundle bundle = new Bundle();
                // The scan code is sent as the int extra "scanType", alongside the tab index and
                // menu position.
                bundle.putInt("scanType", Integer.valueOf(url));
                bundle.putInt("index", index);
                bundle.putInt("position", position);
                intent.putExtras(bundle);

                // This branch is reached only when type is TYPE_WEB, so the host is a
                // MessageActivity. The result comes back as REQUEST_URL_SCAN.
                MessageActivity activity = (MessageActivity) context;
                activity.startActivityForResult(intent, MessageActivity.REQUEST_URL_SCAN);
            }
        }

    }

    /**
     * Index 4 returns the tab label; indexes 0 to 3 return the menu entry at position, or "" when
     * position is out of range. For example, getTitle(1, 1) is "套系下单" and getTitle(0, 5) is "".
     */
    public String getTitle(int index, int position) {

        String[] menuList = null;
        if (index == 0) {
            menuList = item1MenuList;
        } else if (index == 1) {
            menuList = item2MenuList;
        } else if (index == 2) {
            menuList = item3MenuList;
        } else if (index == 3) {
            menuList = item4MenuList;
        } else if (index == 4) {
            return tabNameList[index];
        }

        if (position < 0 || position >= menuList.length) {
            return "";
        } else {
            return menuList[position];
        }
    }


    public void setToolBar(String title) {
        if (toolBar != null) {
            toolBar.setTitle(title);
        }
    }
}
