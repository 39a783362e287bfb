/*
 * Holds how the service reaches one device over HTTP or HTTPS, and derives two values from it: the
 * protocol name from the type, and the SQL endpoint URL from the scheme, host, port and type. A
 * new instance is plain HTTP on port 80 with a 10 second timeout. The copy constructor duplicates
 * every field declared here, password included.
 */
package com.brarilix.southbound.functionblocks.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.brarilix.southbound.functionblocks.certificate.CertificateImplementationHttp;

import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Reaches a device over HTTP(S): plain web pages, or SQL over HTTP for MOPS and JSON-RPC devices.
 */
@Getter
@Setter
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
@NoArgsConstructor
public class AgentConfigurationHttp extends AgentConfiguration {

  public enum Type {
    PLAIN,
    MOPS,
    JSON_RPC
  }

  private InetAddress host;

  private int port = 80;

  private Boolean secure = false;

  private String fingerprint;

  private String username;

  @ToString.Exclude
  private String password;

  /**
   * In milliseconds.
   */
  private long timeout = 10_000;

  private Type type = Type.PLAIN;

  public AgentConfigurationHttp(AgentConfigurationHttp other) {
    // The protocol passed up is computed from the other instance's type, not copied from a stored
    // value.
    super(other.getProtocol(), other.getDeviceId());
    this.host = other.host;
    this.port = other.port;
    this.secure = other.secure;
    this.fingerprint = other.fingerprint;
    this.username = other.username;
    this.password = other.password;
    this.timeout = other.timeout;
    this.type = other.type;
  }

  public void setCredentials(String username, String password) {
    this.username = username;
    this.password = password;
  }

  /**
   * URL of the device's SQL access: /json_rpc for JSON-RPC devices, /mops_data otherwise.
   */
  @JsonIgnore
  public String getSqlUrl() {
    String path = Type.JSON_RPC.equals(type) ? CertificateImplementationHttp.JSON_RPC : CertificateImplementationHttp.MOPS_DATA;
    try {
      return new URI(Boolean.TRUE.equals(secure) ? "https" : "http", null, host.getHostAddress(), port, path, null, null).toString();
    } catch (URISyntaxException e) {
      // A URISyntaxException is rethrown unchecked, so callers get a result or a runtime failure.
      throw new IllegalStateException(e);
    }
  }

  /**
   * Follows the type, so the protocol is still known after deserialization.
   */
  @Override
  @JsonIgnore
  public String getProtocol() {
    return switch (type) {
      case MOPS -> "httpmops";
      case JSON_RPC -> "httpjson-rpc";
      default -> "http";
    };
  }
}
