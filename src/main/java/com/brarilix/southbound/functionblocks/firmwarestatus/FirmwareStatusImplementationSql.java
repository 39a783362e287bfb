/*
 * Reads a gateway's firmware image upload status by running a fixed query over a cached
 * connection. The connection cache supplies a connection for the agent, the query runs with the
 * agent's timeout, and the firmwareStatus column is converted to an UploadStatus. The work is
 * subscribed on the injected scheduler, and writing always fails with a not-implemented error.
 */
package com.brarilix.southbound.functionblocks.firmwarestatus;

import com.brarilix.southbound.ConnectionCache;
import com.brarilix.southbound.ErrorKey;
import com.brarilix.southbound.SouthboundException;
import com.brarilix.southbound.SqlImplementation;
import com.brarilix.southbound.functionblocks.UploadStatus;
import com.brarilix.southbound.functionblocks.model.AgentConfiguration;

import java.sql.SQLException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import reactor.core.publisher.Mono;
import reactor.core.scheduler.Scheduler;

@Component
public class FirmwareStatusImplementationSql implements FirmwareStatusImplementation, SqlImplementation {

    /**
     * Aliases the Status field as firmwareStatus, the column name getData reads back.
     */
    private static final String JSON_RPC_QUERY = "select " +
            "Status as firmwareStatus from [firmware.status.imageUpload.get]";

    private final ConnectionCache connectionCache;
    private final Scheduler scheduler;

    public FirmwareStatusImplementationSql(@Autowired ConnectionCache connectionCache, @Autowired Scheduler scheduler) {
        this.connectionCache = connectionCache;
        this.scheduler = scheduler;
    }

    @Override
    public String[] getProtocols() {
        // Declares "httpjson-rpc" as the single protocol this implementation handles.
        return new String[]{"httpjson-rpc"};
    }

    @Override
    public Mono<FirmwareStatusDto> getData(final AgentConfiguration agentConfiguration) {
        return connectionCache.getConnection(agentConfiguration)
                .flatMap(connection -> {
                    // Subscribing on the scheduler runs the query on that scheduler's threads
                    // instead of the caller's.
                    return executeQuery(connection, getTimeout(agentConfiguration), JSON_RPC_QUERY)
                            .subscribeOn(scheduler)
                            .flatMap(resultSet -> {
                                try {
                                    // JDBC getInt returns 0 for SQL NULL, so a missing status
                                    // reaches fromValue as 0, never null.
                                    Integer firmwareStatus = resultSet.getInt("firmwareStatus");
                                    return Mono.just(new FirmwareStatusDto(UploadStatus.fromValue(firmwareStatus)));
                                } catch (SQLException e) {
                                    // A failure reading the column is emitted as a
                                    // SouthboundException carrying the SQL error key.
                                    return Mono.error(new SouthboundException(e, ErrorKey.SQL));
                                }
                            });
                })
                .subscribeOn(scheduler);
    }

    @Override
    public Mono<Void> setData(final AgentConfiguration agentConfiguration, final FirmwareStatusDto data) {
        return Mono.error(new SouthboundException(ErrorKey.NOT_IMPLEMENTED));
    }
}
