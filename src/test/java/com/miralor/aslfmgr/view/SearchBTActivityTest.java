/*
 * Runs printer connection end to end. SearchBTActivity is opened from MessageActivity's top-right
 * menu and lists a bonded device and a discovered one. Tapping the bonded device connects through
 * WorkService's work thread, shows a toast and finishes the activity.
 */
package com.miralor.aslfmgr.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.miralor.aslfmgr.Backend;
import com.miralor.aslfmgr.printer.WorkService;

import java.util.Collections;

import net.miralor.aslfmgr.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.backoffice.BackOfficeServer;

@RunWith(RobolectricTestRunner.class)
public class SearchBTActivityTest {
	@Test
	public void j15ListsDevicesAndConnectsTappedPrinter() throws Exception {
		BackOfficeServer server = Backend.start();
		Backend.login();
		Application app = RuntimeEnvironment.getApplication();
		// Creating the service sets up WorkService.workThread, which the connect step and the
		// checks below read.
		Robolectric.buildService(WorkService.class).create();
		BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice paired = bt.getRemoteDevice("00:11:22:33:44:55");
		shadowOf(paired).setName("BT-P1");
		// The bonded device is listed first, as its name and address on two lines.
		shadowOf(bt).setBondedDevices(Collections.singleton(paired));
		MessageActivity m = Robolectric.buildActivity(MessageActivity.class).setup().get();
		m.findViewById(R.id.btn_tab_top_right).performClick();
		TextView item = (TextView) ((ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView()).getChildAt(0);
		assertEquals("打印连接", item.getText().toString());
		item.performClick();
		SearchBTActivity s = Robolectric.buildActivity(SearchBTActivity.class, shadowOf(m).getNextStartedActivity()).setup().get();
		// A second device arrives through the ACTION_FOUND broadcast; idling the main looper
		// delivers it to the activity's receiver, which makes two list items.
		app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, bt.getRemoteDevice("66:77:88:99:AA:BB")));
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) ((ViewGroup) s.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(2, list.getCount());
		assertEquals("BT-P1\n00:11:22:33:44:55", list.getItemAtPosition(0));
		list.performItemClick(null, 0, 0);
		// Idling the work thread's looper and then the main one runs the connect request and
		// anything it posts back before the toast and the state are checked.
		shadowOf(WorkService.workThread.getLooper()).idle();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("已连接打印机", ShadowToast.getTextOfLatestToast());
		assertTrue(s.isFinishing());
		assertTrue(WorkService.workThread.isConnected());
		// WorkService.workThread is static, so the connection is closed here rather than being
		// left for the next test.
		WorkService.exitPrint();
		server.stop();
	}
}
