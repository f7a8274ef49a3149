// Stand-in for AgentWeb's MiddlewareWebChromeBase: a chrome client type.
package com.just.agentweb;

public class MiddlewareWebChromeBase extends WebChromeClient {
}
