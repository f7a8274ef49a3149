/*
 * Shows a web page inside MessageActivity, starting from the URL returned by
 * MgrUtilDao.getQj_url(), and adds a long-press context menu on the web view. Its three items
 * reload the page, share a link built from getMoreurl() through the system chooser, or load the
 * inherited url field.
 */
package com.miralor.aslfmgr.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;

import com.miralor.aslfmgr.dao.MgrUtilDao;

public class MoreActivity extends MessageActivity {


    private final static int MENU_REFRESH = 0;// 定义菜单项常量
    private final static int MENU_SHARE = 1;// 定义菜单项常量
    private final static int MENU_HOME = 2;// 定义菜单项常量

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        init(MgrUtilDao.getInstance(this).getQj_url());

        // Returning true consumes the long press once the context menu built below is opened.
        webview.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {

                v.showContextMenu();
                return true;
            }
        });

        webview.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                menu.setHeaderTitle("操作");
                menu.add(0, MENU_REFRESH, 0, "刷新");
                menu.add(0, MENU_SHARE, 0, "分享");
                menu.add(0, MENU_HOME, 0, "首页");
            }
        });

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int i = item.getItemId();
        if (i == MENU_REFRESH) {
            webview.reload();
        } else if (i == MENU_SHARE) {
            share();
        } else if (i == MENU_HOME) {
            webview.loadUrl(url);
        }
        // Every item, including an unknown id, is reported as handled.
        return true;
    }


    private void share() {

        String url = MgrUtilDao.getInstance(this).getMoreurl();
        // The intent type is text/plain, so the anchor markup is sent as part of the text itself.
        String html = "<a href='" + url + "'>微店铺</a>";

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
        intent.putExtra(Intent.EXTRA_TEXT, html);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(intent, "分享"));
    }

}
