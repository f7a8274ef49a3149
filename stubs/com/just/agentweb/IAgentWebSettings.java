// Stand-in for AgentWeb's IAgentWebSettings: the settings object given to the builder.
package com.just.agentweb;

public interface IAgentWebSettings extends WebListenerManager {
}
