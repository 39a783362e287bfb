// Part of the device-access library stand-in: the JDBC connection handed out by MIBHTTPDriver, with the members the
// project calls; each statement is sent to the device path with the session key.
package hmi.network.sql.impl;

import hmi.network.sql_lite.ProtocolGatewayChannel;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
class HttpSqlConnection implements InvocationHandler {

    final ProtocolGatewayChannel channel;
    final String path;
    final String sessionKey;
    final long timeout;
    private boolean closed;

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws SQLException {
        switch (method.getName()) {
            case "prepareStatement":
                return statement((String) args[0]);
            case "createStatement":
                return statement(null);
            case "getClientInfo":
                return "session-key".equals(args[0]) ? sessionKey : null;
            // Close only sets the flag that statement() checks; getClientInfo still answers
            // afterwards, though JDBC has it throw SQLException on a closed connection.
            case "close":
                closed = true;
                return null;
            case "isClosed":
                return closed;
            case "hashCode":
                return System.identityHashCode(proxy);
            case "equals":
                return proxy == args[0];
            case "toString":
                return "connection to " + channel.getAddress() + path;
            default:
                throw new SQLFeatureNotSupportedException(method.getName());
        }
    }

    private PreparedStatement statement(String sql) throws SQLException {
        if (closed) {
            throw new SQLException("connection is closed");
        }
        return (PreparedStatement) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{PreparedStatement.class},
                new HttpSqlStatement(this, sql));
    }
}
