// Stand-in for the AgentWeb library: builds a WebView in a parent view and manages it.
package com.just.agentweb;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

public class AgentWeb {

	public enum SecurityType { STRICT_CHECK }

	private final WebView webView;
	private final ViewGroup parent;
	private final int errorLayout;
	private final PermissionInterceptor interceptor;
	private View errorView;

	private AgentWeb(Builder b) {
		parent = b.parent;
		errorLayout = b.errorLayout;
		interceptor = b.interceptor;
		webView = new WebView(b.activity);
		parent.addView(webView, b.params);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new DefaultWebClient(b.webViewClient != null ? b.webViewClient : new android.webkit.WebViewClient(), this));
		webView.setWebChromeClient(b.webChromeClient);
		if (b.settings instanceof AbsAgentWebSettings) {
			((AbsAgentWebSettings) b.settings).bindAgentWebSupport(this);
		}
		if (b.settings != null) {
			b.settings.setDownloader(webView, new DefaultDownloadImpl(b.activity, webView, interceptor));
		}
	}

	public static Builder with(Activity activity) {
		return new Builder(activity);
	}

	void showErrorView(boolean show) {
		if (errorLayout == 0) {
			return;
		}
		if (errorView == null) {
			if (!show) {
				return;
			}
			errorView = LayoutInflater.from(parent.getContext()).inflate(errorLayout, parent, false);
			parent.addView(errorView);
		}
		errorView.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public AgentWeb getJsInterfaceHolder() {
		return this;
	}

	public AgentWeb addJavaObject(String name, Object object) {
		webView.addJavascriptInterface(object, name);
		return this;
	}

	public AgentWeb getWebCreator() {
		return this;
	}

	public WebView getWebView() {
		return webView;
	}

	public AgentWeb getWebLifeCycle() {
		return this;
	}

	public void onResume() {
		webView.onResume();
	}

	public void onDestroy() {
		webView.destroy();
	}

	public PermissionInterceptor getPermissionInterceptor() {
		return interceptor;
	}

	public boolean handleKeyEvent(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return false;
	}

	public static class Builder {
		private final Activity activity;
		private ViewGroup parent;
		private ViewGroup.LayoutParams params;
		private IAgentWebSettings settings;
		private android.webkit.WebViewClient webViewClient;
		private android.webkit.WebChromeClient webChromeClient;
		private PermissionInterceptor interceptor;
		private int errorLayout;

		Builder(Activity activity) {
			this.activity = activity;
		}

		public Builder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams params) {
			this.parent = parent;
			this.params = params;
			return this;
		}

		public Builder closeIndicator() {
			return this;
		}

		public Builder setAgentWebWebSettings(IAgentWebSettings settings) {
			this.settings = settings;
			return this;
		}

		public Builder setWebChromeClient(android.webkit.WebChromeClient client) {
			webChromeClient = client;
			return this;
		}

		public Builder setWebViewClient(android.webkit.WebViewClient client) {
			webViewClient = client;
			return this;
		}

		public Builder setPermissionInterceptor(PermissionInterceptor interceptor) {
			this.interceptor = interceptor;
			return this;
		}

		/**
		 * The clickId is ignored here, unlike AgentWeb, where clicking the view with that id in
		 * the error layout reloads the page.
		 */
		public Builder setMainFrameErrorView(int layoutId, int clickId) {
			errorLayout = layoutId;
			return this;
		}

		public Builder setSecurityType(SecurityType type) {
			return this;
		}

		public Builder setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays ways) {
			return this;
		}

		public Builder interceptUnkownUrl() {
			return this;
		}

		public Builder createAgentWeb() {
			return this;
		}

		public Builder ready() {
			return this;
		}

		public AgentWeb go(String url) {
			AgentWeb agentWeb = new AgentWeb(this);
			agentWeb.webView.loadUrl(url);
			return agentWeb;
		}
	}
}
