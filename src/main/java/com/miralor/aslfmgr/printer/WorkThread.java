/*
 * Runs one HandlerThread that owns the Bluetooth printer connection. connect, disconnect and
 * handleCmd only post work to it, so commands run one at a time in call order and the socket is
 * touched only on that thread. handleCmd turns a command number and its Bundle into ESC/POS bytes
 * with toEscPos and writes them while connected. out is volatile so isConnected can be read from
 * other threads. A connect or write error closes the connection, and commands are then dropped
 * until the next connect.
 */
package com.miralor.aslfmgr.printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import com.miralor.utils.LogWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.UUID;

/**
 * 打印工作线程：持有蓝牙打印机连接，按顺序把命令转成ESC/POS字节写给打印机
 */
public class WorkThread extends HandlerThread {
	// 连接结果消息，arg1为1表示成功
	public static final int MSG_CONNECT = 100109;
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private Handler handler;
	private BluetoothSocket socket;
	private volatile OutputStream out;

	public WorkThread() {
		super("WorkThread");
	}

	@Override
	public synchronized void start() {
		super.start();
		// The looper exists once super.start has run, because getLooper waits for it. So the
		// handler is made here, and start must come before any connect, disconnect or handleCmd.
		handler = new Handler(getLooper());
	}

	// 在工作线程上连接打印机，结果发给result（可为空）
	public void connect(final String address, final Handler result) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Any earlier connection is closed first, so reconnecting never leaves two sockets
				// open.
				close();
				try {
					socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)
							.createRfcommSocketToServiceRecord(SPP_UUID);
					socket.connect();
					out = socket.getOutputStream();
				} catch (Exception e) {
					LogWriter.log("连接打印机失败:" + e.getMessage());
					close();
				}
				// arg1 is 1 when out was set and 0 after a failure. The message is sent from the
				// worker thread and handled on the looper of the result Handler.
				if (result != null)
					result.obtainMessage(MSG_CONNECT, isConnected() ? 1 : 0, 0).sendToTarget();
			}
		});
	}

	public void disconnect() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				close();
			}
		});
	}

	public boolean isConnected() {
		return out != null;
	}

	public void handleCmd(final int cmd, final Bundle data) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				byte[] bytes = toEscPos(cmd, data);
				try {
					if (out != null)
						out.write(bytes);
				} catch (IOException e) {
					LogWriter.log("打印失败:" + e.getMessage());
					close();
				}
			}
		});
	}

	private void close() {
		try {
			if (socket != null)
				socket.close();
		} catch (IOException e) {
		}
		socket = null;
		out = null;
	}

	private static byte[] toEscPos(int cmd, Bundle d) {
		// Both ints default to 0 when absent, so commands that ignore them need not set them.
		int p1 = d.getInt("intpara1"), p2 = d.getInt("intpara2");
		switch (cmd) {
		case 100100:
			// Copies p2 bytes starting at offset p1. For example, p1 4 and p2 10 give bytes 4 to
			// 13 of bytespara1.
			return Arrays.copyOfRange(d.getByteArray("bytespara1"), p1, p1 + p2);
		case 100110:
			// strpara2 names the charset used to encode strpara1.
			return d.getString("strpara1").getBytes(Charset.forName(d.getString("strpara2")));
		case 100112: // 对齐 0左 1中 2右
			return new byte[] {0x1b, 0x61, (byte) p1};
		case 100114: // 行高
			return new byte[] {0x1b, 0x33, (byte) p1};
		case 100116: // 字符右间距
			return new byte[] {0x1b, 0x20, (byte) p1};
		case 100118: // 倍宽、倍高，1~8倍，其它值（如0x0f、0xff）为1倍
			// Width goes in the high nibble and height in the low nibble. For example, p1 2 and p2
			// 3 give 1 << 4 | 2, which is 0x12.
			return new byte[] {0x1d, 0x21, (byte) (times(p1) << 4 | times(p2))};
		case 100122:
			return qrCode(d.getString("strpara1"), p1, p2);
		case 100306:
			return raster(d.getParcelable("parce1"), p1);
		}
		// An unknown command number gives an empty array, so nothing reaches the printer.
		return new byte[0];
	}

	private static int times(int n) {
		return n >= 1 && n <= 8 ? n - 1 : 0;
	}

	// GS ( k：模型2、模块大小、纠错等级（1~4对应L/M/Q/H）、存储数据、打印
	private static byte[] qrCode(String text, int size, int level) {
		byte[] data = text.getBytes(Charset.forName("UTF-8"));
		// n counts the data plus the three bytes 31 50 30 of the store command, sent low byte
		// first. For example, 100 bytes of UTF-8 give n 103, sent as 0x67, 0x00.
		int n = data.length + 3;
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		// 33 is the length of the four header commands (9 + 8 + 8 + 8 bytes). Levels 1 to 4 become
		// 0x30 to 0x33; other levels wrap through & 3, so level 0 gives 0x33.
		b.write(new byte[] {0x1d, 0x28, 0x6b, 4, 0, 0x31, 0x41, 0x32, 0,
				0x1d, 0x28, 0x6b, 3, 0, 0x31, 0x43, (byte) size,
				0x1d, 0x28, 0x6b, 3, 0, 0x31, 0x45, (byte) (0x30 + (level - 1 & 3)),
				0x1d, 0x28, 0x6b, (byte) n, (byte) (n >> 8), 0x31, 0x50, 0x30}, 0, 33);
		b.write(data, 0, data.length);
		// The print command for the stored symbol; it must follow the data.
		b.write(new byte[] {0x1d, 0x28, 0x6b, 3, 0, 0x31, 0x51, 0x30}, 0, 8);
		return b.toByteArray();
	}

	// GS v 0：缩放到width点宽，亮度低于一半的不透明点打印
	private static byte[] raster(Bitmap src, int width) {
		// The height keeps the aspect ratio with integer division. For example, a 300x200 bitmap
		// scaled to width 384 becomes 384x256.
		Bitmap bm = Bitmap.createScaledBitmap(src, width, src.getHeight() * width / src.getWidth(), true);
		// w is bytes per row, rounded up: width 384 gives 48 and width 385 gives 49. The unused
		// bits of the last byte in a row stay 0.
		int w = (width + 7) / 8, h = bm.getHeight();
		int[] px = new int[width * h];
		bm.getPixels(px, 0, width, 0, 0, width, h);
		// An 8-byte header comes first, then w*h raster bytes. The mode byte r[3] stays 0.
		byte[] r = new byte[8 + w * h];
		r[0] = 0x1d;
		r[1] = 0x76;
		r[2] = 0x30;
		r[4] = (byte) w;
		r[5] = (byte) (w >> 8);
		r[6] = (byte) h;
		r[7] = (byte) (h >> 8);
		// Bit 7 of each byte is the leftmost pixel. For example, x 10 sets 0x20 in byte 1 of its
		// row.
		for (int y = 0; y < h; y++)
			for (int x = 0; x < width; x++) {
				int c = px[y * width + x];
				// A pixel prints when its alpha is above 127 and its brightness
				// 0.299R+0.587G+0.114B, scaled by 1000, is under 128000. Pure gray 128 gives
				// exactly 128000, so it stays white.
				if (c >>> 24 > 127 && (c >> 16 & 255) * 299 + (c >> 8 & 255) * 587 + (c & 255) * 114 < 128000)
					r[8 + y * w + x / 8] |= 0x80 >> (x & 7);
			}
		return r;
	}
}
