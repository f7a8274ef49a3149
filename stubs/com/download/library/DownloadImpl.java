// Stand-in for the Downloader library's DownloadImpl: entry point that creates download requests.
package com.download.library;

import android.content.Context;

public class DownloadImpl {

	private static final DownloadImpl INSTANCE = new DownloadImpl();

	public static DownloadImpl getInstance() {
		return INSTANCE;
	}

	public ResourceRequest with(Context context) {
		return new ResourceRequest(context.getApplicationContext());
	}
}
