// Stand-in for the Downloader library's DownloadingListener: download start, progress and result callbacks.
package com.download.library;

import android.net.Uri;

public interface DownloadingListener {

	@interface MainThread {
	}

	void onStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength, Extra extra);

	void onProgress(String url, long downloaded, long length, long usedTime);

	boolean onResult(Throwable throwable, Uri path, String url, Extra extra);
}
