/*
 * Covers the merchant-code screens and their storage. Codes are inserted straight into the DAO's
 * link table. LinkListActivity is checked for listing, refreshing from the server, copying,
 * editing, adding, deleting and loading more, and LinkAddActivity for its input checks and the
 * results it hands back. The last test rebuilds the DAO singleton to see a saved selection
 * persist, then forces a database upgrade from version 7. Rows are looked up by position only
 * after waiting for the list to lay them out.
 */
package com.miralor.aslfmgr.view;

import static com.miralor.aslfmgr.view.LoginActivityTest.idle;
import static com.miralor.aslfmgr.view.LoginActivityTest.toast;
import static com.miralor.aslfmgr.Backend.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.MotionEvent;
import android.view.View;

import com.miralor.aslfmgr.Backend;
import com.miralor.aslfmgr.dao.MgrDBHelper;
import com.miralor.aslfmgr.dao.MgrUtilDao;
import com.miralor.aslfmgr.info.LinkInfo;

import java.lang.reflect.Field;

import net.miralor.aslfmgr.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.backoffice.BackOfficeServer;

@RunWith(RobolectricTestRunner.class)
public class LinkActivitiesTest {
	BackOfficeServer server;

	@After
	public void stop() {
		if (server != null) server.stop();
	}

	/**
	 * Saves a name and code through the DAO singleton, so screens opened afterwards find it;
	 * callers use the returned record for its getDbId().
	 */
	static LinkInfo link(String name, String code) {
		LinkInfo info = new LinkInfo();
		info.setName(name);
		info.setLinkUrl(code);
		MgrUtilDao.getInstance(RuntimeEnvironment.getApplication()).insertLinkInfo(info);
		return info;
	}

	static View row(LinkListActivity l, int i, int id) throws Exception {
		// List rows exist only after layout, so this waits until row i is present before searching
		// it for the view id.
		until(() -> l.list.getChildCount() > i);
		return l.list.getChildAt(i).findViewById(id);
	}

	@Test
	public void listRefreshCopyDeleteEditAdd() throws Exception {
		server = Backend.start();
		link("本地", "20001");
		LinkListActivity l = Robolectric.buildActivity(LinkListActivity.class).setup().get();
		assertEquals(1, l.data.size());
		l.findViewById(R.id.linklist_btn_refresh).performClick();
		// Refreshing adds the server's trial entry after the local one, for two rows; a server
		// entry is not local and its edit button is hidden.
		until(() -> l.data.size() == 2);
		assertEquals("体验影楼 10001 false", l.data.get(1).getName() + " " + l.data.get(1).getLinkUrl() + " " + l.data.get(1).isLocal());
		assertEquals(View.INVISIBLE, row(l, 1, R.id.linklist_btn_edit).getVisibility());
		row(l, 1, R.id.linklist_btn_copy).performClick();
		ClipboardManager cm = (ClipboardManager) l.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("10001", cm.getPrimaryClip().getItemAt(0).getText().toString());
		row(l, 0, R.id.linklist_btn_edit).performClick();
		Intent edit = shadowOf(l).getNextStartedActivityForResult().intent;
		assertEquals("本地", ((LinkInfo) edit.getSerializableExtra("linkInfo")).getName());
		l.findViewById(R.id.linklist_btn_add).performClick();
		assertNull(shadowOf(l).getNextStartedActivityForResult().intent.getSerializableExtra("linkInfo"));
		row(l, 0, R.id.linklist_btn_delete).performClick();
		// Deleting asks for confirmation first; idle runs the posted work so the success toast and
		// the emptied list can be seen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("删除商家识别码成功", toast());
		assertEquals(0, l.data.size());
		// A downward drag of 190 pixels on the list reloads it, and it comes back with one entry.
		l.list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		l.list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 200, 0));
		until(() -> l.data.size() == 1);
		link("新", "20002");
		// The more button reloads as well and now also picks up the row inserted just above,
		// giving two.
		l.findViewById(R.id.more_id).performClick();
		until(() -> l.data.size() == 2);
	}

	@Test
	public void addAndEditWithChecks() throws Exception {
		LinkListActivity l = Robolectric.buildActivity(LinkListActivity.class).setup().get();
		l.findViewById(R.id.linklist_btn_add).performClick();
		Intent add = shadowOf(l).getNextStartedActivityForResult().intent;
		LinkAddActivity a = Robolectric.buildActivity(LinkAddActivity.class, add).setup().get();
		// A name or a code made only of a space counts as empty; the code " 30001 " is stored as
		// 30001, so input is trimmed.
		a.etName.setText(" ");
		a.etLinkUrl.setText("30001");
		assertEquals("请输入商家名称", save(a));
		a.etName.setText("甲");
		a.etLinkUrl.setText(" ");
		assertEquals("请输入商家识别码", save(a));
		a.etLinkUrl.setText(" 30001 ");
		assertEquals("新增商家识别码成功", save(a));
		// Robolectric does not pass results between separately built activities, so the add
		// screen's result is handed to the list by hand.
		shadowOf(l).receiveResult(add, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		assertEquals("甲 30001", l.data.get(0).getName() + " " + l.data.get(0).getLinkUrl());
		row(l, 0, R.id.linklist_btn_edit).performClick();
		Intent edit = shadowOf(l).getNextStartedActivityForResult().intent;
		a = Robolectric.buildActivity(LinkAddActivity.class, edit).setup().get();
		assertEquals("30001", a.etLinkUrl.getText().toString());
		a.etName.setText("乙");
		assertEquals("更新商家识别码成功", save(a));
		shadowOf(l).receiveResult(edit, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		// Editing replaces the row instead of adding one: the list still holds one entry, now
		// renamed.
		assertEquals("乙 1", l.data.get(0).getName() + " " + l.data.size());
	}

	static String save(LinkAddActivity a) {
		a.findViewById(R.id.linkadd_btn_ok).performClick();
		// A toast ending in the success suffix must go with the screen finishing with RESULT_OK,
		// and any other toast with it staying open.
		assertEquals(toast().endsWith("成功"), a.isFinishing() && shadowOf(a).getResultCode() == Activity.RESULT_OK);
		return toast();
	}

	@Test
	public void databaseTablesUpgradeAndRowsSurviveRestart() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		MgrUtilDao dao = MgrUtilDao.getInstance(app);
		LinkInfo x = link("甲", "10001");
		dao.setCodeId(x.getDbId());
		dao.saveSetting();
		// Clearing the private singleton field makes getInstance build a new DAO, which must read
		// the saved code id back from storage.
		Field f = MgrUtilDao.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
		dao = MgrUtilDao.getInstance(app);
		assertEquals("甲", dao.queryLinkListFromDBById(dao.getCodeId()).getName());
		SQLiteDatabase db = new MgrDBHelper(app).getWritableDatabase();
		// Marking the file as version 7 makes the next open upgrade it to 8, after which all four
		// tables exist and the link table is empty.
		db.setVersion(7);
		db.close();
		db = new MgrDBHelper(app).getReadableDatabase();
		assertEquals(8, db.getVersion());
		assertEquals(4, DatabaseUtils.longForQuery(db, "select count(*) from sqlite_master where name in ('linkinfo','mmcinfo','mminfo','wxtinfo')", null));
		assertEquals(0, dao.queryLinkListFromDB().size());
	}
}
