/*
 * Builds a five-tab main screen on TabHostActivity, supplying each tab's title, icon, background
 * and content Intent from mItems through the getTabItem and setTabItem overrides. Selecting or
 * re-tapping the first tab opens the barcode CaptureActivity. Its result either switches to the
 * tab whose title it names or loads a URL into the first tab's ScanActivity, while results for
 * other request codes are passed to the embedded activity. The isInit flag, set in init, keeps the
 * scan launch inactive until setup is done, and Back, the right top button and the pop-up menu's
 * last row all open the quit dialog.
 */
package com.miralor.aslfmgr.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.miralor.utils.PopMenu;
import com.google.zxing.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

import net.miralor.aslfmgr.R;

public class MainActivity extends TabHostActivity {

    /**
     * Request code that marks results from the scanner; any other code is forwarded to the
     * activity shown in the current tab.
     */
    final public static int REQUEST_CODE_SCAN = 0x0000;

    /**
     * Set to the running instance in onCreate so other classes can reach it without holding a
     * reference.
     */
    public static MainActivity mainActivity = null;

    /**
     * Stays false until init runs; the tab-change listener returns early while it is false.
     */
    boolean isInit = false;

    private LayoutInflater mLayoutInflater;


    /**
     * Tab definitions in display order; each item's id is its position plus one, which
     * onActivityResult relies on when turning a title back into a position.
     */
    List<TabItem> mItems;

    @Override
    protected void prepare() {

        TabItem item1 = new TabItem(1, "扫扫", R.drawable.tab_icon1, R.drawable.main_tabitem_bg, new Intent(this, ScanActivity.class));
        TabItem item2 = new TabItem(2, "验件", R.drawable.tab_icon2, R.drawable.main_tabitem_bg, new Intent(this, WkfActivity.class));
        TabItem item3 = new TabItem(3, "取件", R.drawable.tab_icon3, R.drawable.main_tabitem_bg, new Intent(this, MoreActivity.class));
        TabItem item4 = new TabItem(4, "礼服", R.drawable.tab_icon4, R.drawable.main_tabitem_bg, new Intent(this, FinanceActivity.class));
        TabItem item5 = new TabItem(5, "更多", R.drawable.tab_icon5, R.drawable.main_tabitem_bg, new Intent(this, RecruitActivity.class));


        mItems = new ArrayList<TabItem>();
        mItems.add(item1);
        mItems.add(item2);
        mItems.add(item3);
        mItems.add(item4);
        mItems.add(item5);


        getTabWidget().setDividerDrawable(R.drawable.tab_divider);

        mLayoutInflater = getLayoutInflater();

        // The tab id handed to the listener is compared with the first item's title, so the
        // scanner opens whenever the first tab becomes current after init.
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {
                if (!isInit) {
                    return;
                }

                if (tabId.equals(mItems.get(0).getTitle())) {
                    // The first tab's content is assumed to be a ScanActivity; its title is
                    // enabled before the scanner starts.
                    ScanActivity scanActivity = (ScanActivity) getCurrentActivity();
                    scanActivity.setTitleEnable(true);
                    Intent intent = new Intent(MainActivity.this,
                            CaptureActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_SCAN);
                }
            }
        });

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_SCAN) {
            // A cancelled or failed scan returns here without touching the tabs.
            if (resultCode != RESULT_OK) {
                return;
            }
            // The scanner result carries either a "title" naming a tab or a "loadUrl"; title is
            // checked first, and when both are empty nothing happens.
            Bundle bundle = data.getExtras();
            String title = bundle.getString("title");
            String loadUrl = bundle.getString("loadUrl");

            if (!TextUtils.isEmpty(title)) {
                int tabId = getTabIdByTitle(title);

                // An unknown title leaves the current tab unchanged and returns before the super
                // call.
                if (tabId == -1) {
                    return;
                }

                //当前tabHost位置
                tabId = tabId - 1;
                // For example, the title "验件" has id 2, so position 1 becomes current.
                setCurrentTab(tabId);

            } else if (!TextUtils.isEmpty(loadUrl)) {
                // A URL result is shown inside the first tab's ScanActivity with its title
                // disabled.
                ScanActivity scanActivity = (ScanActivity) getCurrentActivity();
                scanActivity.setTitleEnable(false);
                scanActivity.init(loadUrl);
            }
        } else {
            // Results for other request codes go to the activity currently shown in the tab host,
            // but only if it implements OnTabActivityResultListener; otherwise they are not
            // delivered anywhere here.
            Activity activity = getLocalActivityManager().getCurrentActivity();

            if (activity instanceof OnTabActivityResultListener) {
                OnTabActivityResultListener listener = (OnTabActivityResultListener) activity;
                listener.onTabActivityResult(requestCode, resultCode, data);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Linear search returning the id of the first item whose title matches exactly, or -1 when
     * none does; the id is 1-based, not a tab position.
     */
    private int getTabIdByTitle(String title) {
        for (int i = 0; i < mItems.size(); i++) {
            if (mItems.get(i).getTitle().equals(title)) {
                return mItems.get(i).getId();
            }
        }

        return -1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //设置全局MainActivity引用
        mainActivity = this;

        init();

    }

    /**
     * Marks setup done, builds the pop-up menu used by the left top button, opens the last tab and
     * attaches a click handler to the first tab.
     */
    private void init() {
        isInit = true;

        //初始化弹出菜单
        initPopMenu();

        // Position 4 is the fifth item, "更多"; its title does not match the first item's, so no
        // scan starts.
        setCurrentTab(4);

        //当前tab第一页点击时，都回调到当前页面
        View view = mTabHost.getTabWidget().getChildAt(0);
        view.setOnClickListener(new View.OnClickListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View v) {
                // The previous tab is read before switching so that a tap on the already-selected
                // first tab can be told apart.
                int index = mTabHost.getCurrentTab();

                setCurrentTab(0);

                // Coming from another tab, setCurrentTab(0) fires the change listener, which opens
                // the scanner; reselecting the current tab gives no change event, so only that
                // case launches the scanner here.
                if (index != 0) {
                    return;
                }

                ScanActivity scanActivity = (ScanActivity) getCurrentActivity();
                scanActivity.setTitleEnable(true);
                Intent intent = new Intent(MainActivity.this,
                        CaptureActivity.class);
                startActivityForResult(intent, REQUEST_CODE_SCAN);
            }
        });
    }

    @Override
    protected void initBottom() {
        super.initBottom();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and always shows the quit dialog instead of closing the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showQuitAlert();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public void onExit() {
        finish();
    }

    /**
     * Opens the login screen and finishes this one, so Back from login does not return here.
     */
    public void onBackLogin() {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    /**
     * Three choices: cancel only dismisses, the neutral button finishes via onExit, and the
     * positive one returns to login via onBackLogin.
     */
    public void showQuitAlert() {
        new AlertDialog.Builder(this)
                .setTitle("退出")
                .setIcon(R.drawable.ic_launcher)
                .setMessage("是否确定退出？")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setNeutralButton("退出", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onExit();
                    }
                })
                .setPositiveButton("返回登录", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onBackLogin();
                    }
                }).create().show();
    }

    /**
     * One-button dialog whose button only dismisses it.
     */
    private void showAbout() {
        new AlertDialog.Builder(this)
                .setTitle("关于")
                .setIcon(R.drawable.ic_launcher)
                .setMessage("商企通")
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {

                            }
                        }).create().show();
    }


    @Override
    protected void setTabItemTextView(TextView textView, int position) {
        // The icon is drawn above the text and the item's background is applied, all read from
        // mItems at the same position.
        textView.setPadding(5, 5, 5, 5);
        textView.setText(mItems.get(position).getTitle());
        textView.setBackgroundResource(mItems.get(position).getBg());
        textView.setCompoundDrawablesWithIntrinsicBounds(0, mItems.get(position).getIcon(), 0, 0);

    }

    @Override
    protected void setTabItemImageView(ImageView imageView, int position) {
        imageView.setImageResource(mItems.get(position).getIcon());
    }

    @Override
    protected int getTabItemId(int position) {
        return mItems.get(position).getId();
    }

    @Override
    protected String getTabItemTitle(int position) {
        return mItems.get(position).getTitle();
    }

    @Override
    protected Intent getTabItemIntent(int position) {
        return mItems.get(position).getIntent();
    }

    @Override
    protected int getTabItemCount() {
        return mItems.size();
    }

    @Override
    protected View getTop() {
        // Inflated with no parent, so the root layout parameters from the XML are not applied
        // here.
        return mLayoutInflater.inflate(R.layout.tab_top, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void initTop() {
        super.initTop();

        // 定义顶部标题栏左侧按钮及其功能方法
        ImageButton leftBtn = (ImageButton) findViewById(R.id.btn_tab_top_left);
        leftBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The menu, created in init, drops down under the tapped button.
                popMenu.showAsDropDown(v);
            }
        });

        // 定义顶部标题栏右侧按钮及其功能方法
        ImageButton rightBtn = (ImageButton) findViewById(R.id.btn_tab_top_right);
        rightBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                showQuitAlert();
            }
        });

    }


    /**
     * Built once by initPopMenu; its rows are mapped to tabs by popmenuItemClickListener.
     */
    private PopMenu popMenu;

    private void initPopMenu() {
        popMenu = new PopMenu(this);
        popMenu.addItems(new String[]{"接单管理", "微语箱", "龙虎榜", "精准客户", "积分商城", "更多", "退出"});
        popMenu.setOnItemClickListener(popmenuItemClickListener);

    }

    /**
     * Maps each menu row to a tab position rather than in order: row 0 ("接单管理") selects position
     * 1, and row 1 selects position 0, which, when coming from another tab, opens the scanner
     * through the change listener. Row 6 opens the quit dialog, and the menu is dismissed after
     * any row.
     */
    AdapterView.OnItemClickListener popmenuItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (position == 0) {
                setCurrentTab(1);
            } else if (position == 1) {
                setCurrentTab(0);
            } else if (position == 2) {
                setCurrentTab(3);
            } else if (position == 3) {
                setCurrentTab(5);
            } else if (position == 4) {
                setCurrentTab(4);
            } else if (position == 5) {
                setCurrentTab(2);
            } else if (position == 6) {
                showQuitAlert();
            }

            popMenu.dismiss();
        }
    };

}
