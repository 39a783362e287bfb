/*
 * Keeps one open SQL connection per protocol and device, reusing it while the requested agent
 * configuration stays equal and replacing it when the configuration changes. getConnection checks
 * the cache under this object's lock; on a miss, createConnection builds a connection through the
 * HTTP MIB driver, with a protocol gateway channel that is handed the injected gateway adapter.
 * The result is stored once it is emitted. The cache map is guarded by this object's monitor, both
 * in the synchronized methods and inside the deferred map step. close runs at shutdown and closes
 * every cached connection, blocking until done.
 */
package com.brarilix.southbound;

import com.brarilix.southbound.functionblocks.model.AgentConfiguration;
import com.brarilix.southbound.functionblocks.model.AgentConfigurationHttp;

import hmi.dom.base.XmlJavaDocHelper;
import hmi.network.base.utils.AuthenticationScheme;
import hmi.network.sql.impl.MIBHTTPDriver;
import hmi.network.sql_lite.MibConnection;

import jakarta.annotation.PreDestroy;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import lombok.Data;
import lombok.extern.slf4j.Slf4j;
import lombok.val;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;
import reactor.core.scheduler.Scheduler;
import reactor.core.scheduler.Schedulers;

@Slf4j
@Component
public class ConnectionCache implements SqlImplementation {

    /**
     * Passed to each new ProtocolGatewayChannelAdapter built in createConnection.
     */
    private final ProtocolGatewayAdapter pga;

    /**
     * Pairs a connection with the configuration it was opened for, so later requests can compare
     * configurations before reusing it.
     */
    @Data
    private static class CachedConnection {
        private AgentConfiguration agentConfiguration;
        private Connection connection;

        // keeps a copy of the configuration; only HTTP configurations can be cached
        private CachedConnection(AgentConfiguration agentConfiguration, Connection connection) throws SouthboundException {
            this.connection = connection;
            if (agentConfiguration instanceof AgentConfigurationHttp agentConfigurationHttp) {
                this.agentConfiguration = new AgentConfigurationHttp(agentConfigurationHttp);
                return;
            }
            // Reaching this makes the caching step in getConnection log at debug level and return
            // the connection without storing it.
            throw new SouthboundException(ErrorKey.NOT_SUPPORTED);
        }
    }

    /**
     * Plain HashMap, read and written only while holding this cache's lock.
     */
    private final Map<AbstractMap.SimpleEntry<String, UUID>, CachedConnection> cache = new HashMap<>();

    /**
     * Injected scheduler on which connection creation and the emission of cached connections are
     * subscribed.
     */
    private final Scheduler scheduler;

    /**
     * Probe query used by isConnectionValid for JSON-RPC configurations; every other HTTP type
     * uses the probe below.
     */
    private static final String IS_VALID_QUERY_JSON = "select * from [systemUtility.config.systemInfo.get]";
    private static final String IS_VALID_QUERY_MOPS = "select * from system";

    public ConnectionCache(@Autowired ProtocolGatewayAdapter pga,@Autowired Scheduler scheduler) {
        this.pga = pga;
        this.scheduler = scheduler;
        // be sure MIB SQL driver is loaded
        new MIBHTTPDriver();
    }

    /**
     * The lock is held only while the cache is checked and cleaned; the returned Mono does its
     * work later, after the lock is released.
     */
    public synchronized Mono<Connection> getConnection(AgentConfiguration agentConfig) {
        // The key ignores every other configuration field, so two configurations for the same
        // protocol and device share one slot, and the later one evicts the earlier unless they are
        // equal.
        val key = new AbstractMap.SimpleEntry<>(agentConfig.getProtocol(), agentConfig.getDeviceId());
        if (cache.containsKey(key)) {
            val cachedConnection = cache.get(key);
            // Reuse needs full equality with the stored configuration, not just the same key; a
            // configuration that is not equal closes the old connection.
            if (cachedConnection.getAgentConfiguration().equals(agentConfig)) {
                return Mono.just(cachedConnection.getConnection()).subscribeOn(scheduler);
            } else {
                // this connection has to be closed now - we have a new AgentConfiguration
                try {
                    // A failed close is only logged, so eviction continues and a fresh connection
                    // is still built.
                    cachedConnection.getConnection().close();
                } catch (SQLException e) {
                    log.warn("close failed", e);
                }
                // ... and cache should be cleaned
                cache.remove(key);
            }
        }
        // The new connection is cached only when it is emitted; if creation fails, nothing is
        // stored and the next call tries again. If a concurrent request cached a connection
        // first, the same configuration keeps that one and closes the new one; another
        // configuration closes and replaces it.
        return createConnection(agentConfig)
                .subscribeOn(scheduler)
                .map(conn -> {
                    // The lock has to be taken again because this lambda runs on the scheduler
                    // after getConnection has returned and released it; another call may have
                    // filled the slot in the meantime.
                    synchronized (this) {
                        val cachedConnection = cache.get(key);
                        if (cachedConnection != null) {
                            // With an equal configuration the newly made connection is surplus and
                            // is closed; otherwise the stale cached one is closed before it is
                            // overwritten.
                            val sameConfiguration = cachedConnection.getAgentConfiguration().equals(agentConfig);
                            try {
                                (sameConfiguration ? conn : cachedConnection.getConnection()).close();
                            } catch (SQLException e) {
                                log.warn("close failed", e);
                            }
                            if (sameConfiguration) {
                                return cachedConnection.getConnection();
                            }
                        }
                        try {
                            cache.put(key, new CachedConnection(agentConfig, conn));
                        } catch (SouthboundException e) {
                            log.debug("could not cache the connection. AgentConfig type is not known");
                        }
                        // Also returned when caching failed, so the caller still gets the
                        // connection, but the cache will not close it later.
                        return conn;
                    }
                });
    }

    /**
     * Only HTTP configurations yield a connection. The driver properties carry the same timeout
     * for connect, login and logout, plus a gateway channel and the credentials.
     */
    private Mono<Connection> createConnection(AgentConfiguration agentConfig) {
        val props = new HashMap<String, Object>();
        props.put("factory", new MibConnection.JavaNativeFactory());
        props.put("docHelper", new XmlJavaDocHelper());
        if (agentConfig instanceof AgentConfigurationHttp agentConfigurationHttp) {
            props.put("connectTimeout", agentConfigurationHttp.getTimeout());
            props.put("loginTimeout", agentConfigurationHttp.getTimeout());
            props.put("logoutTimeout", agentConfigurationHttp.getTimeout());
            props.put("pg-channel", new ProtocolGatewayChannelAdapter(
                    pga,
                    scheduler,
                    agentConfigurationHttp.getSecure(),
                    agentConfigurationHttp.getHost(),
                    agentConfigurationHttp.getPort(),
                    agentConfigurationHttp.getFingerprint()
            ));
            val url = agentConfigurationHttp.getSqlUrl();
            // String.getBytes() without arguments encodes the password with the platform default
            // charset.
            val auth = new AuthenticationScheme(agentConfigurationHttp.getUsername(), agentConfigurationHttp.getPassword().getBytes());
            props.put("authentication", auth);
            // fromCallable defers the blocking driver connect until subscription; SQLExceptions
            // are passed through SqlImplementation.handleSqlException.
            return Mono.fromCallable(() -> MIBHTTPDriver.connect(url, props))
                    .subscribeOn(scheduler)
                    .onErrorMap(SQLException.class, SqlImplementation::handleSqlException)
                    ;
        }
        // Other configuration types fail at subscription with NOT_SUPPORTED rather than throwing
        // here.
        return Mono.error(new SouthboundException(ErrorKey.NOT_SUPPORTED));
    }

    /**
     * The configuration is cast to AgentConfigurationHttp to choose the probe, so callers must
     * pass an HTTP configuration; the Mono completes empty once the probe query succeeds.
     */
    public Mono<Void> isConnectionValid(Connection con, AgentConfiguration agentConfiguration) {
        return executeQuery(
                con,
                getTimeout(agentConfiguration),
                AgentConfigurationHttp.Type.JSON_RPC.equals(((AgentConfigurationHttp) agentConfiguration).getType()) ? IS_VALID_QUERY_JSON : IS_VALID_QUERY_MOPS
        )
                .then();
    }

    /**
     * Connections are closed on the parallel scheduler while this thread blocks on blockLast and
     * holds the lock, so no request can change the map meanwhile. Each close failure is logged and
     * the loop goes on. The map entries are left in place.
     */
    @PreDestroy
    public synchronized void close() {
        Flux.fromStream(cache.values().stream())
                .subscribeOn(Schedulers.parallel())
                .map(CachedConnection::getConnection)
                .doOnNext(c -> {
                    try {
                        c.close();
                    } catch (SQLException e) {
                        log.warn("close failed", e);
                    }
                })
                .onErrorComplete()
                .blockLast();
    }
}
