// Stand-in for AgentWeb's AbsAgentWebSettings: binds to the AgentWeb and sets the download listener.
package com.just.agentweb;

import android.webkit.DownloadListener;
import android.webkit.WebView;

public abstract class AbsAgentWebSettings implements IAgentWebSettings {

	protected abstract void bindAgentWebSupport(AgentWeb agentWeb);

	@Override
	public WebListenerManager setDownloader(WebView webView, DownloadListener downloadListener) {
		webView.setDownloadListener(downloadListener);
		return this;
	}
}
