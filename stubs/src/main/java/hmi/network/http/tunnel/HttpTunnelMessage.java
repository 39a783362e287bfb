// Stand-in for the device-access library's HTTP message carried through a gateway channel: a request or an answer.
package hmi.network.http.tunnel;

import hmi.network.http.HttpMessage;

import java.io.IOException;
import java.util.Map;

import lombok.Getter;

@Getter
public class HttpTunnelMessage extends HttpMessage {

    private Method method;
    private String requestURI;
    private Map<String, String> headerMap = Map.of();
    private StatusCode statusCode;
    private final byte[] content;

    public HttpTunnelMessage(Method method, String requestURI, Map<String, String> headerMap, byte[] content) {
        this.method = method;
        this.requestURI = requestURI;
        this.headerMap = headerMap;
        this.content = content;
    }

    public HttpTunnelMessage(StatusCode statusCode, byte[] content) throws IOException {
        this.statusCode = statusCode;
        this.content = content;
    }
}
