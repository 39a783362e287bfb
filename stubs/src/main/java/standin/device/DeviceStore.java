// Stand-in for a device: its state, an in-memory H2 database built from device.sql, and what the device does with it.
package standin.device;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.annotation.PreDestroy;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.stereotype.Component;

/**
 * One JDBC connection, used by one caller at a time. The statements the device is sent are run as given, after the
 * device's own dialect is translated; the SQL written here takes its values as parameters.
 */
@Component
class DeviceStore {

    enum Login { OK, MUST_CHANGE_PASSWORD, REFUSED }

    /** An octet string literal, e.g. E\xfc00 (becomes X'fc00'). */
    private static final Pattern OCTETS = Pattern.compile("(?<![\\w'])E\\\\x([0-9a-fA-F]*)");
    private static final Pattern TRAILING_SEMICOLON = Pattern.compile("\\s*;\\s*$");
    /** A JSON-RPC request given as call '<request>'. */
    private static final Pattern CALL = Pattern.compile("(?is)\\s*call\\s+'(.*)'\\s*");
    private static final Pattern SCRIPT_LINE = Pattern.compile("(?i)system\\s+(name|location|contact)\\s+(.+)");
    private static final Map<String, String> SCRIPT_COLUMNS = Map.of("name", "sysName", "location", "sysLocation", "contact", "sysContact");
    private static final int UPLOAD_NONE = 0;
    private static final int UPLOAD_SUCCESS = 1;
    private static final int UPLOAD_INVALID_IMAGE = 7;

    private final ObjectMapper json = new ObjectMapper();
    private final Connection connection;
    /** The firmware chunks received so far. */
    private final ByteArrayOutputStream chunks = new ByteArrayOutputStream();

    DeviceStore() throws SQLException {
        // a database of its own per started device, so that several can run in one JVM
        connection = DriverManager.getConnection("jdbc:h2:mem:device-" + UUID.randomUUID()
                + ";MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE");
        try (Statement statement = connection.createStatement()) {
            statement.execute("RUNSCRIPT FROM 'classpath:/device.sql'");
        }
    }

    @PreDestroy
    synchronized void close() throws SQLException {
        connection.close();
    }

    /**
     * Runs one statement of a client; answers {"updateCount": n}, or {"columns": [labels], "rows": [[values]]}.
     */
    synchronized Map<String, Object> execute(String sql, List<String> parameters) throws SQLException {
        String statement = TRAILING_SEMICOLON.matcher(sql).replaceFirst("");
        Matcher call = CALL.matcher(statement);
        if (call.matches()) {
            return Map.of("updateCount", call(call.group(1)));
        }
        statement = OCTETS.matcher(statement).replaceAll("X'$1'");
        try (PreparedStatement prepared = connection.prepareStatement(statement)) {
            for (int i = 0; i < parameters.size(); i++) {
                prepared.setString(i + 1, parameters.get(i));
            }
            if (prepared.execute()) {
                return rows(prepared.getResultSet());
            }
            int count = prepared.getUpdateCount();
            runActions();
            return Map.of("updateCount", count);
        }
    }

    synchronized Login login(String userName, String password) throws SQLException {
        try (PreparedStatement query = prepare("select mustChangePassword from users where userName = ? and password = ?", userName, password);
             ResultSet user = query.executeQuery()) {
            if (!user.next()) {
                return Login.REFUSED;
            }
            return user.getBoolean(1) ? Login.MUST_CHANGE_PASSWORD : Login.OK;
        }
    }

    /**
     * False when the user name and old password do not match.
     */
    synchronized boolean changePassword(String userName, String oldPassword, String newPassword) throws SQLException {
        return update("update users set password = ?, mustChangePassword = false where userName = ? and password = ?",
                newPassword, userName, oldPassword) == 1;
    }

    /**
     * Applies a CLI script line by line. Answers 0 when it was applied, or the number (from 1) of the first line that
     * is no known command; then no line is applied.
     */
    synchronized int applyScript(String script) throws SQLException {
        List<String[]> changes = new ArrayList<>();
        String[] lines = script.split("\\R", -1);
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i].strip();
            if (line.isEmpty() || line.startsWith("!") || line.startsWith("#")) {
                continue;
            }
            Matcher command = SCRIPT_LINE.matcher(line);
            if (!command.matches()) {
                return i + 1;
            }
            String value = command.group(2).strip().replaceFirst("^\"(.*)\"$", "$1");
            changes.add(new String[]{SCRIPT_COLUMNS.get(command.group(1).toLowerCase()), value});
        }
        for (String[] change : changes) {
            update("update system set " + change[0] + " = ?", change[1]);
        }
        return 0;
    }

    /**
     * Keeps a firmware image; an empty one is refused. The image upload status tells the outcome.
     */
    synchronized boolean storeFirmware(String fileName, byte[] image) throws SQLException {
        boolean valid = image.length > 0;
        if (valid) {
            update("delete from firmwareImage");
            update("insert into firmwareImage (fileName, image) values (?, ?)", fileName, image);
        }
        update("update [firmware.status.imageUpload.set] set Status = ?", valid ? UPLOAD_SUCCESS : UPLOAD_INVALID_IMAGE);
        return valid;
    }

    /**
     * Takes chunk number of total (from 1); the first chunk starts a new image, the last one stores it.
     */
    synchronized void storeChunk(String fileName, int number, int total, byte[] chunk) throws SQLException {
        if (number <= 1) {
            chunks.reset();
        }
        chunks.writeBytes(chunk);
        if (number >= total) {
            storeFirmware(fileName, chunks.toByteArray());
            chunks.reset();
        }
    }

    private int call(String request) throws SQLException {
        JsonNode rpc;
        try {
            rpc = json.readTree(request);
        } catch (IOException e) {
            throw new SQLException("unreadable JSON-RPC request: " + e.getMessage(), e);
        }
        String method = rpc.path("method").asText();
        if ("systemUtility.control.reboot.set".equals(method)) {
            reboot();
            return 1;
        }
        throw new SQLException("unknown JSON-RPC method: " + method);
    }

    /**
     * Carries out the actions a client requested by writing to the action tables.
     */
    private void runActions() throws SQLException {
        if (update("update hm2DeviceMgmtActionGroup set hm2DevMgmtActionReset = 1 where hm2DevMgmtActionReset = 2") > 0) {
            reboot();
        }
        int saves = update("update hm2FMActionEntry set hm2FMActionActivate = 0 where hm2FMActionActivate = "
                + "(select hm2FMActionActivateKey from hm2FileMgmtActionGroup)")
                + update("update [icfg.control.copy.set] set Copy = false where Copy = true");
        if (saves > 0) {
            update("update hm2FileMgmtStatusGroup set hm2FMNvmState = 1");
        }
    }

    /**
     * A reboot ends a pending firmware upload; sessions survive it.
     */
    private void reboot() throws SQLException {
        update("update [firmware.status.imageUpload.set] set Status = ?", UPLOAD_NONE);
    }

    private PreparedStatement prepare(String sql, Object... values) throws SQLException {
        PreparedStatement statement = connection.prepareStatement(sql);
        for (int i = 0; i < values.length; i++) {
            statement.setObject(i + 1, values[i]);
        }
        return statement;
    }

    private int update(String sql, Object... values) throws SQLException {
        try (PreparedStatement statement = prepare(sql, values)) {
            return statement.executeUpdate();
        }
    }

    private static Map<String, Object> rows(ResultSet resultSet) throws SQLException {
        ResultSetMetaData meta = resultSet.getMetaData();
        List<String> columns = new ArrayList<>();
        for (int i = 1; i <= meta.getColumnCount(); i++) {
            columns.add(meta.getColumnLabel(i));
        }
        List<List<Object>> rows = new ArrayList<>();
        while (resultSet.next()) {
            List<Object> row = new ArrayList<>();
            for (int i = 1; i <= columns.size(); i++) {
                row.add(value(resultSet.getObject(i)));
            }
            rows.add(row);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("columns", columns);
        answer.put("rows", rows);
        return answer;
    }

    /**
     * Numbers, booleans, text and octets (written as Base64) stay as they are; other values become text.
     */
    private static Object value(Object value) throws SQLException {
        if (value instanceof Blob blob) {
            return blob.getBytes(1, (int) blob.length());
        }
        if (value == null || value instanceof Number || value instanceof Boolean || value instanceof String || value instanceof byte[]) {
            return value;
        }
        return value.toString();
    }
}
