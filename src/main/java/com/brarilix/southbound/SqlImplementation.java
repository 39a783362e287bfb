/*
 * Default helpers that run parameterized SQL on a caller-supplied JDBC Connection and return
 * Reactor Monos, plus defaults derived from an AgentConfiguration. The work runs lazily inside
 * Mono.fromCallable on the subscribing thread. SQL failures are mapped to SouthboundException keys
 * by handleSqlException.
 */
package com.brarilix.southbound;

import com.brarilix.southbound.functionblocks.model.AgentConfiguration;
import com.brarilix.southbound.functionblocks.model.AgentConfigurationHttp;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLInvalidAuthorizationSpecException;
import java.sql.SQLTimeoutException;

import reactor.core.publisher.Mono;

public interface SqlImplementation {

    /**
     * Values bind as strings to parameters 1..n in order; the returned ResultSet depends on the
     * statement, which is closed when the ResultSet is closed, or here when the query fails.
     */
    default Mono<ResultSet> executeQuery(Connection connection, int queryTimeout, String stmt, String... values) {
        return Mono.fromCallable(() -> {
            PreparedStatement preparedStatement = connection.prepareStatement(stmt);
            try {
                for (int i = 0; i < values.length; i++) {
                    preparedStatement.setString(i + 1, values[i]);
                }
                preparedStatement.setQueryTimeout(queryTimeout);
                preparedStatement.closeOnCompletion();
                ResultSet resultSet = preparedStatement.executeQuery();
                // The boolean from next() is ignored, so callers read the first row straight away,
                // and an empty result is returned the same way as a non-empty one.
                resultSet.next(); // iterate to first elem
                return resultSet;
            } catch (SQLException | RuntimeException e) {
                preparedStatement.close();
                throw e;
            }
        }).onErrorMap(SQLException.class, SqlImplementation::handleSqlException);
    }

    /**
     * Authorization failures map to UNAUTHORIZED, JDBC timeouts to TIMEOUT and every other
     * SQLException to SQL. The subclass checks come first because the final else would match them
     * too.
     */
    static SouthboundException handleSqlException(SQLException e) {
        if (e instanceof SQLInvalidAuthorizationSpecException) {
            return new SouthboundException(e, ErrorKey.UNAUTHORIZED);
        } else if (e instanceof SQLTimeoutException) {
            return new SouthboundException(e, ErrorKey.TIMEOUT);
        } else {
            return new SouthboundException(e, ErrorKey.SQL);
        }
    }

    default Mono<Integer> executeStatement(Connection connection, int queryTimeout, String stmt, String... values) {
        return Mono.fromCallable(() -> {
            try (PreparedStatement preparedStatement = connection.prepareStatement(stmt)) {
                for (int i = 1; i <= values.length; i++) {
                    preparedStatement.setString(i, values[i - 1]);
                }
                preparedStatement.setQueryTimeout(queryTimeout);
                boolean execute = preparedStatement.execute();
                // execute() returns false when the statement produced an update count, and that
                // count is returned. A statement that yields a ResultSet ends in a bare
                // SQLException, which is mapped to ErrorKey.SQL.
                if (!execute) {
                    return preparedStatement.getUpdateCount();
                }
                throw new SQLException();
            }
        }).onErrorMap(SQLException.class, SqlImplementation::handleSqlException);
    }

    default int getTimeout(AgentConfiguration agentConfiguration){
        if(agentConfiguration instanceof AgentConfigurationHttp agentConfigurationHttp) {
            // The configured timeout is divided by 1000 and truncated, so 2500 gives 2 and
            // anything under 1000 gives 0. If passed to setQueryTimeout, 0 means no limit.
            return (int)(agentConfigurationHttp.getTimeout() / 1000L);
        }
        // Non-HTTP configurations, including null, default to 10.
        return 10;
    }

    default AgentConfigurationHttp.Type getType(AgentConfiguration agentConfiguration){
        if(agentConfiguration instanceof AgentConfigurationHttp agentConfigurationHttp) {
            return agentConfigurationHttp.getType();
        }
        // Non-HTTP configurations, including null, get PLAIN.
        return AgentConfigurationHttp.Type.PLAIN;
    }

}
