/*
 * Drives MessageActivity's print path against two kinds of printer. The Bluetooth test starts the
 * WorkService the activity asks for and connects its work thread to a shadow device. It triggers
 * printing from the top-left button and its dialog, answers the page's JavaScript callback with
 * print lines, and compares the bytes written to the socket with an expected command and GBK text
 * stream. A second test walks the error toasts of the JavaScript print bridge, and the third binds
 * a POS device service and checks the text and bitmap items it receives. Every test must call
 * open() first, because done() stops the server it sets.
 */
package com.miralor.aslfmgr.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.RemoteException;
import android.os.Looper;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.webkit.WebView;

import com.miralor.aslfmgr.Backend;
import com.lkl.cloudpos.aidl.DeviceServiceStandIn;
import com.lkl.cloudpos.aidl.printer.AidlPrinterListener;
import com.lkl.cloudpos.aidl.printer.PrintItemObj;
import com.miralor.aslfmgr.view.MessageActivity;
import com.miralor.aslfmgr.view.SearchBTActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HexFormat;
import java.util.List;
import java.util.UUID;

import net.miralor.aslfmgr.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.backoffice.BackOfficeServer;

@RunWith(RobolectricTestRunner.class)
public class PrintTest {
	BackOfficeServer server;
	MessageActivity a;
	WebView web;

	/**
	 * Starts the server and logs in before building MessageActivity; the page's WebView is taken
	 * as the first child of rl_layout.
	 */
	void open() throws Exception {
		server = Backend.start();
		Backend.login();
		a = Robolectric.buildActivity(MessageActivity.class).setup().get();
		web = (WebView) ((ViewGroup) a.findViewById(R.id.rl_layout)).getChildAt(0);
	}

	@After
	public void done() {
		// These statics outlive a test, so usePrinter is restored and the print thread ended to
		// let the next test begin from the default printer path.
		MessageActivity.usePrinter = true;
		WorkService.exitPrint();
		server.stop();
	}

	/**
	 * Work runs on two loopers: the work thread's, when it exists, is drained first, so anything
	 * it posts to the main looper is then run by the second idle.
	 */
	static void idle() {
		if (WorkService.workThread != null)
			shadowOf(WorkService.workThread.getLooper()).idle();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static byte[] hex(String s) {
		// Spaces only group the bytes for reading and are removed before parsing.
		return HexFormat.of().parseHex(s.replace(" ", ""));
	}

	@Test
	public void j14PrintsPageLinesOnBluetoothPrinter() throws Exception {
		open();
		Intent service = null;
		// The start request may not be there at once, so this polls up to 99 times at 100 ms,
		// about ten seconds, until it appears.
		for (int i = 0; i < 99 && service == null; i++) {
			Thread.sleep(100);
			idle();
			service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		}
		// Robolectric records started services without running them, so the service is created
		// here from the captured intent.
		Robolectric.buildService(WorkService.class, service).create();
		BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
		WorkService.workThread.connect("00:11:22:33:44:55", null);
		idle();
		a.findViewById(R.id.btn_tab_top_left).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The lines to print come from the page itself: the test checks the script that was
		// requested and answers its callback with a JSON array of HTML lines.
		assertEquals("javascript:getPrintLines()", shadowOf(web).getLastEvaluatedJavascript());
		shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue("[\"<p class=\\\"center\\\">收款</p>\",\"<p class=\\\"dashed center\\\">小计</p>\","
				+ "\"<p class=\\\"dashed\\\"></p>\",\"<img class=\\\"qrCode\\\" title=\\\"https://p.cn/1\\\" src=\\\"data:image/png;base64,AA==\\\">\",\"<p>谢谢</p>\"]");
		idle();
		// the shadow device hands out one socket: the one the work thread wrote to
		InputStream in = shadowOf(bt.getRemoteDevice("00:11:22:33:44:55").createRfcommSocketToServiceRecord(UUID.randomUUID())).getOutputStreamSink();
		byte[] got = new byte[in.available()];
		in.read(got);
		ByteArrayOutputStream want = new ByteArrayOutputStream();
		byte[] pre = hex("1d2100 1b6100 1b2000 1b3320");
		// Thirteen spaces or dashes on each side of a two-character heading fill 30 columns, since
		// each Chinese character takes two bytes in GBK: 13 + 4 + 13 = 30, the same width as the
		// full dashed line.
		String sp = " ".repeat(13), da = "-".repeat(13);
		want.write(pre);
		// A centered line is padded with spaces on both sides, a dashed centered line is padded
		// with dashes, and an empty dashed paragraph becomes a full row of 30 dashes.
		want.write((sp + "收款" + sp + "\r\n" + da + "小计" + da + "\r\n" + "-".repeat(30) + "\r\n").getBytes("GBK"));
		want.write(hex("1d286b0400314132 00 1d286b0300314304 1d286b0300314533 1d286b1100315030"));
		// The QR image's title, not its data URL, is sent as the code content.
		want.write("https://p.cn/1".getBytes());
		want.write(hex("1d286b0300315130"));
		// The leading byte group is repeated before the plain paragraph and again before the three
		// closing blank lines.
		want.write(pre);
		want.write("谢谢\r\n".getBytes("GBK"));
		want.write(pre);
		want.write("\r\n\r\n\r\n".getBytes());
		assertEquals(HexFormat.of().formatHex(want.toByteArray()), HexFormat.of().formatHex(got));
	}

	/**
	 * Calls the bridge object registered as java_obj directly, as page script would, then drains
	 * both loopers so toasts and started intents are recorded.
	 */
	void print(String data) {
		((MessageActivity.AndroidInterface) shadowOf(web).getJavascriptInterface("java_obj")).print(data);
		idle();
	}

	@Test
	public void printErrorPaths() throws Exception {
		open();
		// With no WorkService running yet, the first print only asks the user to reprint and
		// starts the service.
		print("[\"<p>x</p>\"]");
		assertEquals("初始化打印机，请重新打印", ShadowToast.getTextOfLatestToast());
		assertEquals(WorkService.class.getName(), shadowOf(a).getNextStartedService().getComponent().getClassName());
		// Once the service exists, the next failures come first from the data and then from the
		// missing connection.
		Robolectric.buildService(WorkService.class).create();
		// The string "null", an empty JSON array and an empty string are all treated as nothing to
		// print.
		for (String s : new String[] {"null", "[]", ""}) {
			print(s);
			assertEquals("无可打印的数据", ShadowToast.getTextOfLatestToast());
		}
		print("[\"<p>x</p>\"]");
		assertEquals("打印机未连接", ShadowToast.getTextOfLatestToast());
		// An unconnected printer sends the user to the Bluetooth search screen.
		assertEquals(SearchBTActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void j16PrintsOnPosTerminalPrinter() throws Exception {
		// With usePrinter false the activity takes the POS terminal path; done() sets it back.
		MessageActivity.usePrinter = false;
		DeviceServiceStandIn.Device dev = new DeviceServiceStandIn.Device();
		dev.printer.state = 2;
		// The bind for this action and package is answered with the DeviceServiceStandIn.Device,
		// whose printer reports state 2; it must be registered before open() builds the activity.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(MessageActivity.LKL_SERVICE_ACTION).setPackage("com.lklcloudpos.midservice"),
				new ComponentName("com.lklcloudpos.midservice", "DeviceService"), dev);
		open();
		idle();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		print("[\"<p>金额:1.00</p>\",\"<img class=\\\"qrCode\\\" src=\\\"data:image/png;base64,"
				+ Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP) + "\\\">\",\"<p>谢谢</p>\"]");
		// Each of the three HTML lines gives one item: the text items end in CR LF, and the image
		// is also kept as a bitmap 4 pixels wide.
		assertEquals(3, dev.printer.items.size());
		assertEquals("金额:1.00\r\n", dev.printer.items.get(0).getText());
		assertEquals("谢谢\r\n", dev.printer.items.get(1).getText());
		assertEquals(4, dev.printer.bitmaps.get(0).getWidth());
		// A printer whose printText throws RemoteException makes printText1 show the print-error
		// toast and leaves isPrint false.
		a.printerDev = new DeviceServiceStandIn.Printer() {
			@Override
			public void printText(List<PrintItemObj> list, AidlPrinterListener listener) throws RemoteException {
				throw new RemoteException();
			}
		};
		a.printText1("x", 0);
		assertEquals("打印异常", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isPrint());
		a.printerDev = dev.printer;
		// The first entry of the top-right menu queries the printer and shows its state number,
		// here the 2 set above.
		a.findViewById(R.id.btn_tab_top_right).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((ViewGroup) menu.getContentView()).getChildAt(0).performClick();
		assertEquals("获取到的打印机状态为2", ShadowToast.getTextOfLatestToast());
	}
}
