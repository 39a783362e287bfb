// Stand-in for the device-access library's login credentials.
package hmi.network.base.utils;

public record AuthenticationScheme(String username, byte[] password) {
}
