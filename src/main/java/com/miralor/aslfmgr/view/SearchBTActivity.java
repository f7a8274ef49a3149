/*
 * Lists paired devices first, then devices reported by the discovery broadcast, each as name and
 * address on two lines. Tapping an item stops discovery and asks the shared print thread to
 * connect to that address. handler receives the reply, shows the outcome and closes the screen on
 * success. When no print thread exists, it asks the application to set printing up, and the user
 * must tap again.
 */
package com.miralor.aslfmgr.view;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.miralor.aslfmgr.MyApplication;
import com.miralor.aslfmgr.printer.WorkService;

/**
 * 列出已配对和搜索到的蓝牙设备，点击一项连接打印机
 */
public class SearchBTActivity extends Activity implements AdapterView.OnItemClickListener {
	private BluetoothAdapter btAdapter;
	private ArrayAdapter<String> adapter;

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			addDevice(intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
		}
	};

	/**
	 * Built during construction on the main thread, so the worker's reply is handled there and may
	 * show toasts.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == 1) {
				Toast.makeText(SearchBTActivity.this, "已连接打印机", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(SearchBTActivity.this, "连接打印机失败", Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("打印连接");
		ListView list = new ListView(this);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		setContentView(list);

		btAdapter = BluetoothAdapter.getDefaultAdapter();
		for (BluetoothDevice d : btAdapter.getBondedDevices())
			addDevice(d);
		registerReceiver(receiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
		btAdapter.startDiscovery();
	}

	private void addDevice(BluetoothDevice d) {
		String item = d.getName() + "\n" + d.getAddress();
		// getPosition compares the item strings, so repeated discovery results for the same name
		// and address are dropped.
		if (adapter.getPosition(item) < 0)
			adapter.add(item);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		btAdapter.cancelDiscovery();
		if (WorkService.workThread == null) {
			Toast.makeText(this, "初始化打印机，请重新连接", Toast.LENGTH_SHORT).show();
			((MyApplication) getApplication()).initPrint();
			return;
		}
		String item = adapter.getItem(position);
		Toast.makeText(this, "正在连接打印机", Toast.LENGTH_SHORT).show();
		// The address is the text after the last newline of the item.
		WorkService.workThread.connect(item.substring(item.lastIndexOf('\n') + 1), handler);
	}

	@Override
	protected void onDestroy() {
		// Discovery is stopped and the receiver is unregistered before the activity goes, so no
		// broadcasts arrive after it is gone.
		btAdapter.cancelDiscovery();
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}
