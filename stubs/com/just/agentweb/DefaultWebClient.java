// Stand-in for AgentWeb's DefaultWebClient: wraps the app's client and shows the main-frame error view.
package com.just.agentweb;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

public class DefaultWebClient extends android.webkit.WebViewClient {

	/**
	 * Only ASK exists here; AgentWeb's enum also has DERECT and DISALLOW.
	 */
	public enum OpenOtherPageWays { ASK }

	private final android.webkit.WebViewClient client;
	private final AgentWeb agentWeb;

	DefaultWebClient(android.webkit.WebViewClient client, AgentWeb agentWeb) {
		this.client = client;
		this.agentWeb = agentWeb;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
		// Every URL goes straight to the wrapped client, whereas AgentWeb first handles schemes
		// such as tel: and intent: itself.
		return client.shouldOverrideUrlLoading(view, request);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return client.shouldOverrideUrlLoading(view, url);
	}

	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
		return client.shouldInterceptRequest(view, request);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		agentWeb.showErrorView(false);
		client.onPageStarted(view, url, favicon);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		client.onPageFinished(view, url);
	}

	@Override
	public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
		client.onReceivedHttpError(view, request, errorResponse);
	}

	@Override
	public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
		client.onReceivedError(view, request, error);
		if (request.isForMainFrame()) {
			agentWeb.showErrorView(true);
		}
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		client.onReceivedError(view, errorCode, description, failingUrl);
		agentWeb.showErrorView(true);
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		client.onReceivedSslError(view, handler, error);
	}
}
