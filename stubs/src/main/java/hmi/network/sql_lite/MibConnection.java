// Stand-in for the device-access library's connection type; only its factory marker is used.
package hmi.network.sql_lite;

public class MibConnection {

    public static class JavaNativeFactory {
    }
}
