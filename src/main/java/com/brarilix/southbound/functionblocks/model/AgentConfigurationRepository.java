/*
 * Spring component holding agent configurations in memory, grouped by device id. save appends a
 * configuration unless an equal one is already listed. Lookups hand out the stored list itself.
 * The update methods change the stored HTTP and HiDiscovery objects in place, so every holder of
 * those objects sees the new values.
 */
package com.brarilix.southbound.functionblocks.model;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Component;

@Component
public class AgentConfigurationRepository {

  /**
   * The outer map is a ConcurrentHashMap. Each per-device value is a plain ArrayList.
   */
  private Map<UUID, List<AgentConfiguration>> map = new ConcurrentHashMap<>();

  public <T extends AgentConfiguration> void save(T agentConfiguration) {
      // The list is created only on the first save for a device. The contains check uses the
      // Lombok-generated equals over all fields, so two configurations differing only in timeout
      // are both kept.
      map.computeIfAbsent(agentConfiguration.getDeviceId(), id -> new ArrayList<>(2));
      List<AgentConfiguration> agentConfigurations = map.get(agentConfiguration.getDeviceId());
      if (!agentConfigurations.contains(agentConfiguration))
          agentConfigurations.add(agentConfiguration);
  }

  public List<AgentConfiguration> findAllAgentConfigurationByDeviceId(UUID deviceId) {
    // Returns the live stored list, so changes to its elements persist. An unknown id gets an
    // immutable empty list.
    if (map.containsKey(deviceId))
      return map.get(deviceId);
    return List.of();
  }

  public void deleteAll() {
    map.clear();
  }

  public void updateIp(UUID id, InetAddress address) {
    // Only HTTP and HiDiscovery configurations are touched. Prosoft entries are skipped.
    findAllAgentConfigurationByDeviceId(id).stream()
      .filter(agentConfig -> agentConfig instanceof AgentConfigurationHttp || agentConfig instanceof AgentConfigurationHiDiscovery)
      .forEach(agentConfig -> {
          // HTTP configurations take the address as host, whether it is IPv4 or IPv6.
          if (agentConfig instanceof AgentConfigurationHttp agentConfigHttp) {
            agentConfigHttp.setHost(address);
          } else {
            // HiDiscovery configurations do not keep IPv6 addresses
            if (address instanceof Inet6Address) {
              AgentConfigurationHiDiscovery agentConfigHiDi = (AgentConfigurationHiDiscovery) agentConfig;
              agentConfigHiDi.setInetAddress(null);
            } else {
              AgentConfigurationHiDiscovery agentConfigHiDi = (AgentConfigurationHiDiscovery) agentConfig;
              agentConfigHiDi.setInetAddress(address);
            }
          }
      });
  }

  /**
   * Applies the same username and password to every HTTP configuration of the device. Other types
   * are ignored.
   */
  public void updateCredentials(UUID id, String username, String newPassword) {
    findAllAgentConfigurationByDeviceId(id).stream()
      .filter(AgentConfigurationHttp.class::isInstance)
      .map(AgentConfigurationHttp.class::cast)
      .forEach(agentConfig -> agentConfig.setCredentials(username, newPassword));
  }

  public void updateFingerprintSecuredAndPort(UUID id, String fingerprint, boolean secure, int port) {
    findAllAgentConfigurationByDeviceId(id).stream()
      .filter(AgentConfigurationHttp.class::isInstance)
      .map(AgentConfigurationHttp.class::cast)
      .forEach(agentConfig -> {
        // secure is first set from the argument, then forced to false when the fingerprint is
        // null. For example, secure=true with a null fingerprint ends up false.
        agentConfig.setFingerprint(fingerprint);
        agentConfig.setSecure(secure);
        agentConfig.setPort(port);
        if (fingerprint == null)
          agentConfig.setSecure(false);
      });
  }

}
