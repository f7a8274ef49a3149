// Stand-in for AgentWeb's PermissionInterceptor: lets the app veto an action needing permissions.
package com.just.agentweb;

public interface PermissionInterceptor {

	boolean intercept(String url, String[] permissions, String action);
}
