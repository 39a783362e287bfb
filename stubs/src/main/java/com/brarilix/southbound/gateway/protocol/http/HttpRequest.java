// Stand-in for the protocol gateway's HTTP request to one device.
package com.brarilix.southbound.gateway.protocol.http;

import com.brarilix.southbound.gateway.protocol.Request;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.springframework.http.HttpMethod;

@Data
@EqualsAndHashCode(callSuper = true)
public class HttpRequest extends Request {

    private HttpMethod method = HttpMethod.GET;
    private Boolean secure;
    private InetAddress host;
    private int port;
    private String path = "/";
    private Map<String, List<String>> queryParams = new HashMap<>();
    private Map<String, String> headers = new HashMap<>();
    private String mediaType;
    /**
     * A String, a byte array or a multipart map as built by MultipartBodyBuilder.
     */
    private Object body;
    /**
     * In milliseconds.
     */
    private long timeout = 10000;
    private int retries;
    private String fingerprint;
    private boolean certificateRequest;

    public HttpRequest(Boolean secure, InetAddress host, int port) {
        this.secure = secure;
        this.host = host;
        this.port = port;
    }

    public HttpRequest(HttpMethod method, boolean secure, InetAddress host, int port, String path) {
        this(secure, host, port);
        this.method = method;
        this.path = path;
    }
}
