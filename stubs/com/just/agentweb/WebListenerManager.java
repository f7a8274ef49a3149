// Stand-in for AgentWeb's WebListenerManager: sets listeners on a web view.
package com.just.agentweb;

import android.webkit.DownloadListener;
import android.webkit.WebView;

public interface WebListenerManager {

	WebListenerManager setDownloader(WebView webView, DownloadListener downloadListener);
}
