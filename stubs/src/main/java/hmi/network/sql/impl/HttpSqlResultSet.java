// Part of the device-access library stand-in: a scrollable, read-only JDBC result set over the rows a device answered.
package hmi.network.sql.impl;

import com.fasterxml.jackson.databind.JsonNode;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * Columns are found by label, ignoring case; binary values arrive as Base64 text.
 */
class HttpSqlResultSet implements InvocationHandler {

    private final List<String> columns = new ArrayList<>();
    private final JsonNode rows;
    private int row = -1;

    HttpSqlResultSet(JsonNode answer) {
        answer.get("columns").forEach(column -> columns.add(column.asText()));
        rows = answer.get("rows");
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws SQLException {
        switch (method.getName()) {
            case "next":
                row = Math.min(row + 1, rows.size());
                return row < rows.size();
            case "first":
                row = 0;
                return !rows.isEmpty();
            // Close keeps no state in this stub, so rows can still be read afterwards, whereas a
            // JDBC result set throws SQLException on most calls once it is closed.
            case "close":
                return null;
            case "getString":
                JsonNode text = value(args[0]);
                return text.isNull() ? null : text.asText();
            case "getInt":
                return value(args[0]).asInt();
            case "getLong":
                return value(args[0]).asLong();
            case "getBytes":
                return bytes(value(args[0]));
            case "getObject":
                return object(value(args[0]), args.length > 1 ? (Class<?>) args[1] : Object.class);
            case "hashCode":
                return System.identityHashCode(proxy);
            case "equals":
                return proxy == args[0];
            case "toString":
                return columns + " " + rows;
            default:
                throw new SQLFeatureNotSupportedException(method.getName());
        }
    }

    private JsonNode value(Object column) throws SQLException {
        if (row < 0 || row >= rows.size()) {
            throw new SQLException("no current row");
        }
        if (column instanceof Integer index) {
            return rows.get(row).get(index - 1);
        }
        for (int i = 0; i < columns.size(); i++) {
            if (columns.get(i).equalsIgnoreCase((String) column)) {
                return rows.get(row).get(i);
            }
        }
        throw new SQLException("no column " + column);
    }

    private static byte[] bytes(JsonNode value) {
        return value.isNull() ? null : Base64.getDecoder().decode(value.asText());
    }

    private static Object object(JsonNode value, Class<?> type) throws SQLException {
        if (value.isNull()) {
            return null;
        } else if (type == byte[].class) {
            return bytes(value);
        } else if (type == Integer.class) {
            return value.asInt();
        } else if (type == Long.class) {
            return value.asLong();
        } else if (type == String.class || value.isTextual()) {
            return value.asText();
        } else if (type == Object.class && value.isNumber()) {
            return value.numberValue();
        }
        throw new SQLException("cannot read " + value + " as " + type.getSimpleName());
    }
}
