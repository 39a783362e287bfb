/*
 * Holds one IPv6 address entry with its prefix length, gateway, enable and EUI flags and how it
 * was assigned; Lombok generates accessors, equality and both constructors.
 */
package com.brarilix.southbound.functionblocks.ipv6;

import java.net.InetAddress;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class Ipv6Dto {
    private InetAddress ipAddress;
    private int prefixLength;
    private InetAddress gateway;
    private Boolean enabled;
    private Origin origin;
    private Boolean eui;

    public enum Origin {
        OTHER,
        MANUAL,
        DHCP,
        LINK_LAYER,
        RANDOM;

        /**
         * Maps numeric origin codes to constants; 3 and any unlisted code give null, and a null
         * argument throws NullPointerException when the switch unboxes it.
         */
        public static Origin fromInteger(Integer integer) {
            return switch (integer) {
                case 1 -> OTHER;
                case 2 -> MANUAL;
                case 4 -> DHCP;
                case 5 -> LINK_LAYER;
                case 6 -> RANDOM;
                default -> null;
            };
        }
    }

}
