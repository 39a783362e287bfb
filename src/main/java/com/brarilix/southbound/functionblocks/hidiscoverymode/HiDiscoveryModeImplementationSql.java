/*
 * Reads and writes a device's discovery access setting over an SQL-style connection taken from the
 * shared connection cache. The agent configuration's type picks the dialect: the JSON-RPC endpoint
 * or the table form. getData runs a query with the configured timeout and turns the Operation and
 * Mode columns into the enum. setData builds an update by concatenating the enum's integers and
 * treats exactly one affected row as success.
 */
package com.brarilix.southbound.functionblocks.hidiscoverymode;

import com.brarilix.southbound.ConnectionCache;
import com.brarilix.southbound.ErrorKey;
import com.brarilix.southbound.SouthboundException;
import com.brarilix.southbound.SqlImplementation;
import com.brarilix.southbound.functionblocks.model.AgentConfiguration;
import com.brarilix.southbound.functionblocks.model.AgentConfigurationHttp;

import java.sql.SQLException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import reactor.core.publisher.Mono;

@Component
public class HiDiscoveryModeImplementationSql implements HiDiscoveryModeImplementation, SqlImplementation {

    /**
     * The aliases give both dialects the same Operation and Mode column names, so getData reads
     * either result with the same code.
     */
    private static final String MOPS_QUERY = "select hm2NetHiDiscoveryOperation as Operation, hm2NetHiDiscoveryMode as Mode from hm2NetHiDiscoveryGroup";
    private static final String JSON_RPC_QUERY = "select Operation, Mode from [hidiscoveryv2.config.global.get]";

    private final ConnectionCache connectionCache;

    public HiDiscoveryModeImplementationSql(@Autowired ConnectionCache connectionCache) {
        this.connectionCache = connectionCache;
    }

    @Override
    public String[] getProtocols() {
        return new String[] { "httpmops", "httpjson-rpc"};
    }

    @Override
    public Mono<HiDiscoveryModeDto> getData(AgentConfiguration agentConfiguration) {
        // The condition selects the JSON-RPC query only for the JSON_RPC type, and every other
        // type falls back to the table query, because an enum's equals is false for any other
        // value, null included.
        return connectionCache.getConnection(agentConfiguration)
                .flatMap(conn -> executeQuery(conn, getTimeout(agentConfiguration),
                        (AgentConfigurationHttp.Type.JSON_RPC.equals(getType(agentConfiguration)) ? JSON_RPC_QUERY : MOPS_QUERY)))
                .flatMap(resultSet -> {
                    try {
                        // JDBC getInt returns 0 for SQL NULL, and 0 matches no enum pair.
                        int operation = resultSet.getInt("Operation");
                        int mode = resultSet.getInt("Mode");
                        // Worked case: operation 1 and mode 2 give READ_ONLY, while an
                        // unrecognised pair produces a payload whose mode is null rather than an
                        // error.
                        return Mono.just(new HiDiscoveryModeDto(HiDiscoveryMode.fromOperationAndMode(operation, mode)));
                    } catch (SQLException e) {
                        // JDBC failures are emitted as an error signal keyed SQL instead of being
                        // thrown out of the lambda.
                        return Mono.error(new SouthboundException(e, ErrorKey.SQL));
                    }
                });
    }

    @Override
    public Mono<Void> setData(AgentConfiguration agentConfiguration, HiDiscoveryModeDto data) {
        return connectionCache.getConnection(agentConfiguration)
                .flatMap(conn -> executeStatement(conn, getTimeout(agentConfiguration),
                        AgentConfigurationHttp.Type.JSON_RPC.equals(getType(agentConfiguration)) ?
                                createUpdateStmtJsonRpc(data) : createUpdateStmtMops(data)))
                .flatMap(updateCount -> {
                    // Exactly one updated row counts as success, and zero or several rows are
                    // reported as FAILED.
                    if (updateCount == 1) return Mono.empty();
                    return Mono.error(new SouthboundException(ErrorKey.FAILED));
                });
    }

    private String createUpdateStmtMops(HiDiscoveryModeDto data) {
        String stmt = "update hm2NetHiDiscoveryGroup set " +
                "hm2NetHiDiscoveryOperation=" + data.getHiDiscoveryMode().getOperation();
        // The mode column is written only when operation is 1, so DISABLED gives "update
        // hm2NetHiDiscoveryGroup set hm2NetHiDiscoveryOperation=2" and leaves the stored mode as
        // it was.
        if (data.getHiDiscoveryMode().getOperation() == 1) {
            stmt+= ", hm2NetHiDiscoveryMode=" + data.getHiDiscoveryMode().getMode();
        }

        return stmt;
    }

    private String createUpdateStmtJsonRpc(HiDiscoveryModeDto data) {
        String stmt = "update [hidiscoveryv2.config.global." + "set]" +
                " set Operation=" + data.getHiDiscoveryMode().getOperation();
        // Same rule as the table form: READ_ONLY gives "update [hidiscoveryv2.config.global.set]
        // set Operation=1, Mode=2".
        if (data.getHiDiscoveryMode().getOperation() == 1) {
            stmt+= ", Mode=" + data.getHiDiscoveryMode().getMode();
        }

        return stmt;
    }
}
