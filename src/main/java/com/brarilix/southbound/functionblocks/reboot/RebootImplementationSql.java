/*
 * Sends a reboot command to a device over a cached connection, choosing the command by agent type.
 * MOPS agents get an update that must change exactly one row. Any other type gets a JSON-RPC call
 * run through a plain Statement. Reading reboot data always fails with NOT_IMPLEMENTED.
 */
package com.brarilix.southbound.functionblocks.reboot;

import com.brarilix.southbound.ConnectionCache;
import com.brarilix.southbound.ErrorKey;
import com.brarilix.southbound.SouthboundException;
import com.brarilix.southbound.SqlImplementation;
import com.brarilix.southbound.functionblocks.model.AgentConfiguration;
import com.brarilix.southbound.functionblocks.model.AgentConfigurationHttp;

import java.sql.SQLException;
import java.sql.Statement;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import reactor.core.publisher.Mono;

@Component
public class RebootImplementationSql
  implements RebootImplementation, SqlImplementation {

  /**
   * Sets the reset column; setData expects exactly one row to change.
   */
  private static final String MOPS_QUERY =
    "update hm2DeviceMgmtActionGroup set hm2DevMgmtActionReset=2";
  /**
   * JSON-RPC 2.0 cold-reboot request wrapped in a call statement, used by the non-MOPS branch.
   */
  private static final String JSON_RPC_QUERY =
    "call '{ \"method\": \"systemUtility.control.reboot.set\",\"params\": [1, {\"Type\": \"coldReboot\"}],\"id\": 1, \"jsonrpc\": \"2.0\"}'";

  private final ConnectionCache connectionCache;

  public RebootImplementationSql(@Autowired ConnectionCache connectionCache) {
    this.connectionCache = connectionCache;
  }

  @Override
  public String[] getProtocols() {
    return new String[] { "httpmops", "httpjson-rpc" };
  }

  @Override
  public Mono<RebootDto> getData(AgentConfiguration agentConfiguration) {
    // No state can be read back, so callers always get a NOT_IMPLEMENTED error.
    return Mono.error(new SouthboundException(ErrorKey.NOT_IMPLEMENTED));
  }

  @Override
  public Mono<Void> setData(
    AgentConfiguration agentConfiguration,
    RebootDto data
  ) {
    return connectionCache
      .getConnection(agentConfiguration)
      .flatMap(conn -> {
        if (
          AgentConfigurationHttp.Type.MOPS.equals(getType(agentConfiguration))
        ) {
          return executeStatement(
              conn,
              getTimeout(agentConfiguration),
              MOPS_QUERY
            )
            .flatMap(updateCount -> {
              // Any other count, including zero when no row matched, is reported as REBOOT_FAILED.
              if (updateCount == 1) {
                return Mono.empty();
              } else {
                return Mono.error(
                  new SouthboundException(
                    "reboot unsuccessful",
                    ErrorKey.REBOOT_FAILED
                  )
                );
              }
            });
        } else {
          try (Statement statement = conn.createStatement()) {
            // JDBC execute returns true when the first result is a result set and false for an
            // update count or no result; true is reported as REBOOT_FAILED and false completes
            // empty.
            boolean itFails = statement
              .execute(JSON_RPC_QUERY);
            if (itFails) {
              return Mono.error(
                new SouthboundException(
                  "reboot unsuccessful",
                  ErrorKey.REBOOT_FAILED
                )
              );
            } else {
              return Mono.empty();
            }
          } catch (SQLException e) {
            // A JDBC failure propagates as the raw SQLException, not wrapped in
            // SouthboundException.
            return Mono.error(e);
          }
        }
      })
      .then();
  }
}
