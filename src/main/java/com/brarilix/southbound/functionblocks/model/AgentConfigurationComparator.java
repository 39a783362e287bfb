/*
 * Orders agent configurations by protocol prefix: protocols starting with http first, hidiscovery
 * next, any other protocol last.
 */
package com.brarilix.southbound.functionblocks.model;

import java.util.Comparator;

public class AgentConfigurationComparator implements Comparator<AgentConfiguration> {

  /**
   * The array index is the priority.
   */
  private static final String[] PROTOCOL_PREFIX_PRIORITY = {
    "http",
    "hidiscovery"
  };

  /**
   * Returns the index of the first prefix the protocol starts with, or 2 when none matches. A null
   * protocol throws NullPointerException.
   */
  private static int getPriority(String protocol) {
    for (int i = 0; i < PROTOCOL_PREFIX_PRIORITY.length; i++) {
      if (protocol.startsWith(PROTOCOL_PREFIX_PRIORITY[i])) {
        return i;
      }
    }
    return PROTOCOL_PREFIX_PRIORITY.length;
  }
  
  // Lower priority values sort first; secure HTTP configurations are moved one step ahead
  @Override
  public int compare(AgentConfiguration o1, AgentConfiguration o2) {
    // Example: a secure HTTP configuration against hidiscovery gives 0 - 1 = -1, and the secure
    // step makes it -2. Two secure HTTP configurations give -1 + 1 = 0.
    var priorityDifference = getPriority(o1.getProtocol()) - getPriority(o2.getProtocol());

    if (o1 instanceof AgentConfigurationHttp o1http && Boolean.TRUE.equals(o1http.getSecure())) {
      --priorityDifference;
    }
    if (o2 instanceof AgentConfigurationHttp o2http && Boolean.TRUE.equals(o2http.getSecure())) {
      ++priorityDifference;
    }
    return priorityDifference;
  }
}
