// Stand-in for AgentWeb's DefaultDownloadImpl: hands web view downloads to the downloader.
package com.just.agentweb;

import android.Manifest;
import android.app.Activity;
import android.webkit.DownloadListener;
import android.webkit.WebView;

import com.download.library.DownloadImpl;
import com.download.library.DownloadListenerAdapter;
import com.download.library.ResourceRequest;

public class DefaultDownloadImpl implements DownloadListener {

	private final Activity activity;
	private final PermissionInterceptor interceptor;

	public DefaultDownloadImpl(Activity activity, WebView webView, PermissionInterceptor interceptor) {
		this.activity = activity;
		this.interceptor = interceptor;
	}

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
		// Unlike AgentWeb, which checks and requests the storage permission first, this stub lets
		// only the interceptor stop the download.
		if (interceptor != null && interceptor.intercept(url, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, "download")) {
			return;
		}
		taskEnqueue(createResourceRequest(url));
	}

	protected ResourceRequest createResourceRequest(String url) {
		return DownloadImpl.getInstance().with(activity).url(url);
	}

	protected void taskEnqueue(ResourceRequest resourceRequest) {
		resourceRequest.enqueue(new DownloadListenerAdapter());
	}
}
