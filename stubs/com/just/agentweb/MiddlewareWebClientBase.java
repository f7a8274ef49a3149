// Stand-in for AgentWeb's MiddlewareWebClientBase: a web view client type.
package com.just.agentweb;

public class MiddlewareWebClientBase extends WebViewClient {
}
