/*
 * Settings for reaching a device over HiDiscovery: an identifier string, an optional address and a
 * timeout defaulting to 10 000. The protocol is fixed through getProtocol rather than the stored
 * field. The repository's updateIp replaces the address later.
 */
package com.brarilix.southbound.functionblocks.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.net.InetAddress;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode(callSuper=true)
@ToString(callSuper=true)
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class AgentConfigurationHiDiscovery extends AgentConfiguration {

  private String hiDiscoveryUuid;

  /**
   * Left out of JSON when null. That happens when no address was given, or when updateIp received
   * an IPv6 address.
   */
  @JsonInclude(JsonInclude.Include.NON_NULL)
  private InetAddress inetAddress;

  private int timeout = 10_000;

  /**
   * Every other constructor chains here, so the stored protocol is always hidiscovery. The timeout
   * keeps its default unless a constructor taking a timeout overwrites it afterwards.
   */
  public AgentConfigurationHiDiscovery(UUID deviceId, String hiDiscoveryUuid) {
    super("hidiscovery", deviceId);
    this.hiDiscoveryUuid = hiDiscoveryUuid;
  }

  public AgentConfigurationHiDiscovery(UUID deviceId, String hiDiscoveryUuid, InetAddress inetAddress) {
    this(deviceId, hiDiscoveryUuid);
    this.inetAddress = inetAddress;

  }

  public AgentConfigurationHiDiscovery(UUID deviceId, String hiDiscoveryUuid, int timeout) {
    this(deviceId, hiDiscoveryUuid);
    this.timeout = timeout;
  }

  /**
   * Reuses the address constructor and then replaces the default timeout.
   */
  public AgentConfigurationHiDiscovery(UUID deviceId, String hiDiscoveryUuid, InetAddress inetAddress,
      int timeout) {
    this(deviceId, hiDiscoveryUuid, inetAddress);
    this.timeout = timeout;
  }

  /**
   * Fixed result, so the protocol is still known after deserialization through the private
   * constructor.
   */
  @Override
  @JsonIgnore
  public String getProtocol() {
    return "hidiscovery";
  }
}
