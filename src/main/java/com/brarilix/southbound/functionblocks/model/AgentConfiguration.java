/*
 * Abstract base for per-device agent settings, which Jackson reads and writes polymorphically
 * using the subclass's simple name as type id. Every instance carries a device id and a protocol
 * string.
 */
package com.brarilix.southbound.functionblocks.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.UUID;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode
@ToString
@NoArgsConstructor
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME)
@JsonSubTypes({
  @JsonSubTypes.Type(value = AgentConfigurationHiDiscovery.class),
  @JsonSubTypes.Type(value = AgentConfigurationHttp.class),
  @JsonSubTypes.Type(value = AgentConfigurationProsoft.class)
})
public abstract class AgentConfiguration {

  // The protocol is excluded from JSON in both directions, so deserialized objects keep it null.
  // Subclasses cover this by overriding getProtocol.
  @JsonIgnore
  @Setter(onMethod_ = @JsonIgnore)
  private String protocol;

  private UUID deviceId;

  protected AgentConfiguration(String protocol, UUID deviceId) {
    this.protocol = protocol;
    this.deviceId = deviceId;
  }

}
