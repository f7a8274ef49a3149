// Stand-in for AgentWeb's WebChromeClient: the app's base for chrome clients.
package com.just.agentweb;

public class WebChromeClient extends android.webkit.WebChromeClient {
}
