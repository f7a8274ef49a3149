// Stand-in for the Downloader library's ResourceRequest: downloads a url over HTTP into the app's download folder.
package com.download.library;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ResourceRequest extends Extra {

	private static final Pattern FILENAME = Pattern.compile("filename=\"?([^\";]+)", Pattern.CASE_INSENSITIVE);

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private String mimetype;

	ResourceRequest(Context context) {
		this.context = context;
	}

	public ResourceRequest url(String url) {
		this.url = url;
		return this;
	}

	/**
	 * Does nothing here, unlike the library, where it makes progress callbacks more frequent; this
	 * stub instead posts onProgress after every read.
	 */
	public ResourceRequest quickProgress() {
		return this;
	}

	public ResourceRequest addHeader(String name, String value) {
		if (!TextUtils.isEmpty(name)) {
			headers.put(name, value);
		}
		return this;
	}

	/**
	 * Ignored here, so nothing is shown, unlike the library, where enabling it shows download
	 * progress in a notification.
	 */
	public ResourceRequest setEnableIndicator(boolean enable) {
		return this;
	}

	public ResourceRequest autoOpenIgnoreMD5() {
		autoOpen = true;
		return this;
	}

	public ResourceRequest setRetry(int retry) {
		this.retry = retry;
		return this;
	}

	public ResourceRequest setBlockMaxTime(long blockMaxTime) {
		this.blockMaxTime = blockMaxTime;
		return this;
	}

	public void enqueue(final DownloadingListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				download(listener);
			}
		}).start();
	}

	private void download(final DownloadingListener listener) {
		File file = null;
		Throwable error = null;
		for (int i = 0; file == null && error == null; i++) {
			try {
				file = fetch(listener);
			} catch (IOException e) {
				if (i >= retry) {
					error = e;
				}
			} catch (RuntimeException e) {
				error = e;
			}
		}
		final Throwable result = error;
		final Uri path = file == null ? null : Uri.fromFile(file);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!listener.onResult(result, path, url, ResourceRequest.this) && result == null && autoOpen) {
					try {
						context.startActivity(new Intent(Intent.ACTION_VIEW).setDataAndTypeAndNormalize(path, mimetype)
								.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
					} catch (RuntimeException e) {
					}
				}
			}
		});
	}

	private File fetch(final DownloadingListener listener) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setReadTimeout((int) blockMaxTime);
			for (Map.Entry<String, String> h : headers.entrySet()) {
				conn.setRequestProperty(h.getKey(), h.getValue());
			}
			final String disposition = conn.getHeaderField("Content-Disposition");
			final long length = conn.getContentLengthLong();
			final String type = mimetype = conn.getContentType();
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onStart(url, headers.get("User-Agent"), disposition, type, length, ResourceRequest.this);
				}
			});
			File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
			if (dir == null) {
				dir = context.getFilesDir();
			}
			dir.mkdirs();
			Matcher m = FILENAME.matcher(disposition == null ? "" : disposition);
			String name = m.find() ? m.group(1) : Uri.parse(url).getLastPathSegment();
			File file = new File(dir, name == null ? "download" : name);
			long start = SystemClock.uptimeMillis();
			long done = 0;
			try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) != -1; ) {
					out.write(buf, 0, n);
					done += n;
					final long downloaded = done;
					final long used = SystemClock.uptimeMillis() - start;
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onProgress(url, downloaded, length, used);
						}
					});
				}
			}
			return file;
		} finally {
			conn.disconnect();
		}
	}
}
