// Part of the device-access library stand-in: a JDBC statement whose SQL and "?" values are sent to the device, which
// answers an update count or rows.
package hmi.network.sql.impl;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class HttpSqlStatement implements InvocationHandler {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final HttpSqlConnection connection;
    private final String sql;
    private final Map<Integer, String> parameters = new TreeMap<>();
    private int queryTimeout;
    private ResultSet resultSet;
    private int updateCount = -1;

    HttpSqlStatement(HttpSqlConnection connection, String sql) {
        this.connection = connection;
        this.sql = sql;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws SQLException {
        switch (method.getName()) {
            // Only setString binds a value here; setInt and the other JDBC setters reach the
            // default branch and throw SQLFeatureNotSupportedException.
            case "setString":
                parameters.put((Integer) args[0], (String) args[1]);
                return null;
            case "setQueryTimeout":
                queryTimeout = (Integer) args[0];
                return null;
            case "executeQuery":
                if (!run(args)) {
                    throw new SQLException("the statement gave no rows: " + sql);
                }
                return resultSet;
            case "execute":
                return run(args);
            case "getUpdateCount":
                return updateCount;
            case "getResultSet":
                return resultSet;
            // Both do nothing in this stub, so the statement can still be run afterwards, whereas
            // JDBC makes execute calls on a closed statement throw SQLException.
            case "close", "closeOnCompletion":
                return null;
            case "hashCode":
                return System.identityHashCode(proxy);
            case "equals":
                return proxy == args[0];
            case "toString":
                return sql;
            default:
                throw new SQLFeatureNotSupportedException(method.getName());
        }
    }

    /**
     * Runs the prepared SQL, or the SQL given to execute(String); true when the answer holds rows.
     */
    private boolean run(Object[] args) throws SQLException {
        String statement = args != null && args.length > 0 ? (String) args[0] : sql;
        List<String> values = new ArrayList<>();
        for (int i = 1; i <= parameters.size(); i++) {
            values.add(parameters.get(i));
        }
        long timeout = queryTimeout > 0 ? queryTimeout * 1000L : connection.timeout;
        try {
            String body = MAPPER.writeValueAsString(Map.of("statement", statement, "parameters", values));
            byte[] content = MIBHTTPDriver.exchange(connection.channel, connection.path,
                    Map.of("Authorization", "Mops " + connection.sessionKey), "application/json", body, timeout).getContent();
            JsonNode answer = MAPPER.readTree(new String(content, StandardCharsets.UTF_8));
            if (answer.has("updateCount")) {
                updateCount = answer.get("updateCount").asInt();
                resultSet = null;
                return false;
            }
            updateCount = -1;
            resultSet = (ResultSet) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{ResultSet.class},
                    new HttpSqlResultSet(answer));
            return true;
        } catch (IOException e) {
            throw new SQLException("unreadable answer to " + statement, e);
        }
    }
}
