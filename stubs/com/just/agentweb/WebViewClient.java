// Stand-in for AgentWeb's WebViewClient: the app's base for web view clients.
package com.just.agentweb;

public class WebViewClient extends android.webkit.WebViewClient {
}
