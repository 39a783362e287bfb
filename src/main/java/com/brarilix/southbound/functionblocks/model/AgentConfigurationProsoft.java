/*
 * Settings for a Prosoft agent, made up of a network interface, serial number, MAC address and a
 * timeout defaulting to 10 000. The protocol name is fixed through getProtocol.
 */
package com.brarilix.southbound.functionblocks.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode(callSuper=true)
@ToString(callSuper=true)
@NoArgsConstructor
@AllArgsConstructor
public class AgentConfigurationProsoft extends AgentConfiguration {

  private String networkInterface;

  private String serialNumber;

  private String macAddress;

  private long timeout = 10_000;

  public AgentConfigurationProsoft(UUID deviceId, String networkInterface, String serialNumber, String macAddress) {
    super("prosoft", deviceId);
    this.networkInterface = networkInterface;
    this.serialNumber = serialNumber;
    this.macAddress = macAddress;
  }

  @Override
  @JsonIgnore
  public String getProtocol() {
    return "prosoft";
  }
}
