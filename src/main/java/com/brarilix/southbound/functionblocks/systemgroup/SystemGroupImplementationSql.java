/*
 * Reads and updates a device's system name, location and contact through SQL over a connection
 * taken from ConnectionCache. Each call picks the JSON-RPC or the MOPS text by the agent's type
 * and runs it with the configured timeout through the SqlImplementation helpers. Reads turn the
 * result row into a SystemGroupDto. Writes succeed only when exactly one row is reported as
 * updated.
 */
package com.brarilix.southbound.functionblocks.systemgroup;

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
import reactor.core.scheduler.Schedulers;

@Component
public class SystemGroupImplementationSql implements SystemGroupImplementation, SqlImplementation {

    private static final String MOPS_QUERY = "select sysName, sysLocation, sysContact, sysUpTime from system";
    /**
     * This query aliases its columns to the MOPS names, so one row mapping serves both queries,
     * but it has no uptime column.
     */
    private static final String JSON_RPC_QUERY = "select Hostname as sysName, Location as sysLocation, Contact as sysContact from [systemUtility.config.systemInfo.get]";
    private static final String MOPS_UPDATE_STATEMENT = "update system set sysName=?, sysLocation=?, sysContact=?";
    private static final String JSON_UPDATE_STATEMENT = "update [systemUtility.config.systemInfo.set] set Hostname=?, Location=?, Contact=?";


    private final ConnectionCache connectionCache;

    public SystemGroupImplementationSql(@Autowired ConnectionCache connectionCache) {
        this.connectionCache = connectionCache;
    }

    @Override
    public String[] getProtocols() {
        return new String[]{"httpmops", "httpjson-rpc"};
    }

    @Override
    public Mono<SystemGroupDto> getData(AgentConfiguration agentConfiguration) {
        // Any type other than JSON_RPC falls back to the MOPS query. The chain is subscribed on
        // Schedulers.boundedElastic(), Reactor's scheduler for blocking tasks.
        return connectionCache.getConnection(agentConfiguration)
                .flatMap(connection -> executeQuery(connection, getTimeout(agentConfiguration), AgentConfigurationHttp.Type.JSON_RPC.equals(getType(agentConfiguration)) ? JSON_RPC_QUERY : MOPS_QUERY))
                .flatMap(resultSet -> {
                    try {
                        String sysName = resultSet.getString("sysName");
                        String sysLocation = resultSet.getString("sysLocation");
                        String sysContact = resultSet.getString("sysContact");
                        // Uptime is read only when the type is MOPS and is scaled by 10, so a
                        // stored 12345 becomes 123450. For any other type it stays null. The cast
                        // requires an AgentConfigurationHttp.
                        Long sysUpTime = (AgentConfigurationHttp.Type.MOPS.equals(((AgentConfigurationHttp) agentConfiguration).getType())) ? resultSet.getLong("sysUpTime") * 10L : null;
                        return Mono.just(new SystemGroupDto(sysName, sysLocation, sysContact, sysUpTime));
                    } catch(SQLException e) {
                        // A JDBC failure while reading columns becomes a SouthboundException with
                        // ErrorKey.SQL inside the Mono.
                        return Mono.error(new SouthboundException(e, ErrorKey.SQL));
                    }
                })
                .subscribeOn(Schedulers.boundedElastic());
    }

    @Override
    public Mono<Void> setData(AgentConfiguration agentConfiguration, SystemGroupDto data) {
        // Uptime is never written. The three values bind in the placeholder order name, location,
        // contact, which both statements share.
        return connectionCache.getConnection(agentConfiguration)
                .flatMap(conn -> executeStatement(conn, getTimeout(agentConfiguration), AgentConfigurationHttp.Type.JSON_RPC.equals(getType(agentConfiguration)) ? JSON_UPDATE_STATEMENT : MOPS_UPDATE_STATEMENT, data.getSystemName(), data.getSystemLocation(), data.getSystemContact()))
                .flatMap(updateCount -> {
                    // Exactly one updated row counts as success; zero or several rows give a
                    // FAILED error.
                    if(updateCount == 1) {
                        return Mono.empty();
                    } else {
                        return Mono.error(new SouthboundException("update unsuccessful", ErrorKey.FAILED));
                    }
                });
    }
}
