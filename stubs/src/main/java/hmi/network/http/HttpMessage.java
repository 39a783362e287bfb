// Stand-in for the device-access library's HTTP message base type.
package hmi.network.http;

public abstract class HttpMessage {

    /**
     * An HTTP status code.
     */
    public record StatusCode(int value) {

        public static StatusCode fromIntValue(int value) {
            return new StatusCode(value);
        }
    }

    public enum Method {
        POST
    }
}
