// Stand-in for the device-access library's SQL-over-HTTP driver: logs in at the device and hands out a JDBC connection
// whose statements travel through the protocol gateway channel it is given.
package hmi.network.sql.impl;

import com.fasterxml.jackson.core.JsonProcessingException;

import hmi.dom.base.XmlJavaDocHelper;
import hmi.network.base.callback.AsyncCallback;
import hmi.network.base.utils.AuthenticationScheme;
import hmi.network.http.HttpMessage;
import hmi.network.http.tunnel.HttpTunnelMessage;
import hmi.network.mops.AuthenticatorFactory;
import hmi.network.mops.MopsAuthenticator;
import hmi.network.sql_lite.ProtocolGatewayChannel;

import java.lang.reflect.Proxy;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLInvalidAuthorizationSpecException;
import java.sql.SQLNonTransientConnectionException;
import java.sql.SQLTimeoutException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class MIBHTTPDriver {

    static final String LOGIN_PATH = "/mops_login";

    /**
     * The device path, e.g. "/mops_data" or "/json_rpc", is taken from the URL; host and port come from the channel.
     */
    public static Connection connect(String url, Map<String, Object> props) throws SQLException {
        ProtocolGatewayChannel channel = (ProtocolGatewayChannel) props.get("pg-channel");
        AuthenticationScheme authentication = (AuthenticationScheme) props.get("authentication");
        long timeout = ((Number) props.getOrDefault("loginTimeout", 10000L)).longValue();
        String path = URI.create(url).getPath();
        boolean json = path.endsWith("json_rpc");
        MopsAuthenticator authenticator = AuthenticatorFactory.getAuthenticator(
                json ? AuthenticatorFactory.Format.JSON : AuthenticatorFactory.Format.XML, (XmlJavaDocHelper) props.get("docHelper"));
        String login = authenticator.buildLogin(authentication.username(),
                new String(authentication.password(), StandardCharsets.UTF_8), "webif", null);

        HttpTunnelMessage answer = exchange(channel, LOGIN_PATH, Map.of(), json ? "application/json" : "application/xml", login, timeout);
        try {
            String sessionKey = authenticator.readSessionKey(new String(answer.getContent(), StandardCharsets.UTF_8));
            return (Connection) Proxy.newProxyInstance(MIBHTTPDriver.class.getClassLoader(), new Class<?>[]{Connection.class},
                    new HttpSqlConnection(channel, path, sessionKey, timeout));
        } catch (JsonProcessingException e) {
            throw new SQLException("unreadable login answer", e);
        }
    }

    /**
     * Sends one request through the channel and waits for the answer; a status of 400 and above throws. The channel is
     * given a second more than the caller waits, so that the caller's own timeout decides.
     */
    static HttpTunnelMessage exchange(ProtocolGatewayChannel channel, String path, Map<String, String> headers,
                                      String mediaType, String body, long timeout) throws SQLException {
        Map<String, String> headerMap = new HashMap<>(headers);
        headerMap.put("content-type", mediaType);
        channel.setTimeout((int) timeout + 1000);
        CompletableFuture<HttpTunnelMessage> answer = new CompletableFuture<>();
        channel.sendAndReceive(new HttpTunnelMessage(HttpMessage.Method.POST, path, headerMap, body.getBytes(StandardCharsets.UTF_8)),
                new AsyncCallback<>() {
                    @Override
                    public void onSuccess(HttpTunnelMessage result) {
                        answer.complete(result);
                    }

                    @Override
                    public void onFailure(Throwable cause) {
                        answer.completeExceptionally(cause);
                    }
                });
        HttpTunnelMessage message;
        try {
            message = answer.get(timeout, TimeUnit.MILLISECONDS);
        } catch (TimeoutException e) {
            throw new SQLTimeoutException("no answer from " + path + " within " + timeout + " ms", e);
        } catch (ExecutionException e) {
            throw new SQLNonTransientConnectionException(e.getCause().getMessage(), e.getCause());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new SQLException(e);
        }
        int status = message.getStatusCode().value();
        String text = message.getContent() == null ? "" : new String(message.getContent(), StandardCharsets.UTF_8);
        if (status == 401) {
            throw new SQLInvalidAuthorizationSpecException("refused by " + path + ": " + text);
        }
        if (status >= 400) {
            throw new SQLException("HTTP status " + status + " from " + path + ": " + text);
        }
        return message;
    }
}
