/*
 * Reads and writes a device's IPv6 local address table over a SQL connection taken from the
 * connection cache. getData selects the table and turns each row into an Ipv6Dto inside one list.
 * setData sends one multi-row insert and compares the update count with the list size. SQL and
 * address failures become SouthboundException errors on the returned Mono. The two static helpers
 * turn a spaced hex string into a colon-separated IPv6 address.
 */
package com.brarilix.southbound.functionblocks.ipv6;

import com.brarilix.southbound.ConnectionCache;
import com.brarilix.southbound.ErrorKey;
import com.brarilix.southbound.SouthboundException;
import com.brarilix.southbound.SqlImplementation;
import com.brarilix.southbound.functionblocks.model.AgentConfiguration;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.StringJoiner;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import reactor.core.publisher.Mono;

@Component
public class Ipv6ImplementationSql implements Ipv6Implementation, SqlImplementation {

    /**
     * Fetches every column, and getData reads the five it needs by name.
     */
    private static final String MOPS_QUERY = "select * from hm2NetIPv6LocalAddrEntry";

    private final ConnectionCache connectionCache;

    public Ipv6ImplementationSql(@Autowired ConnectionCache connectionCache) {
        this.connectionCache = connectionCache;
    }

    @Override
    public String[] getProtocols() {
        return new String[]{"httpmops"};
    }

    @Override
    public Mono<Ipv6ListDto> getData(AgentConfiguration agentConfiguration) {
        return connectionCache
                .getConnection(agentConfiguration)
                .flatMap(con -> executeQuery(con, getTimeout(agentConfiguration), MOPS_QUERY))
                .flatMap(resultSet -> {
                    List<Ipv6Dto> addresses = new ArrayList<>();
                    try {
                        // The loop reads the current row before calling next(), so the result set
                        // it receives must already sit on its first row.
                        do {
                            Ipv6Dto ipv6Dto = new Ipv6Dto();

                            byte[] address = resultSet.getObject("hm2NetIPv6LocalAddr", byte[].class);
                            // A 16-byte value gives an Inet6Address and a 4-byte value an
                            // Inet4Address; any other length throws UnknownHostException, which is
                            // reported as FAILED.
                            InetAddress inetAddress = InetAddress.getByAddress(address);
                            ipv6Dto.setIpAddress(inetAddress);

                            Integer prefixLength = resultSet.getInt("hm2NetIPv6LocalAddrPrefixLength");
                            ipv6Dto.setPrefixLength(prefixLength);

                            // getInt returns 0 for SQL NULL, so a missing status or EUI flag reads
                            // as false and a missing origin becomes null.
                            Integer status = resultSet.getInt("hm2NetIPv6LocalAddrStatus");
                            ipv6Dto.setEnabled(status == 1);

                            Integer origin = resultSet.getInt("hm2NetIPv6LocalAddrOrigin");
                            ipv6Dto.setOrigin(Ipv6Dto.Origin.fromInteger(origin));

                            Integer euiOption = resultSet.getInt("hm2NetIPv6LocalAddrEuiFlag");
                            ipv6Dto.setEui(euiOption == 1);

                            addresses.add(ipv6Dto);
                        } while (resultSet.next());
                    } catch (SQLException e) {
                        // The first bad row fails the whole read, and the rows collected before it
                        // are dropped.
                        return Mono.error(new SouthboundException(e, ErrorKey.SQL));
                    } catch (UnknownHostException e) {
                        return Mono.error(new SouthboundException(e, ErrorKey.FAILED));
                    }
                    return Mono.just(new Ipv6ListDto(addresses));
                });
    }

    @Override
    public Mono<Void> setData(AgentConfiguration agentConfiguration, Ipv6ListDto data) {
        return connectionCache
                .getConnection(agentConfiguration)
                .flatMap(con -> executeStatement(con, getTimeout(agentConfiguration), createInsertStmt(data)))
                .flatMap(updateCount -> {
                    // Succeeds only when the insert reports exactly one affected row per address.
                    if (updateCount == data.getAddresses().size()) {
                        return Mono.empty();
                    }
                    return Mono.error(new SouthboundException("insert unsuccessful", ErrorKey.FAILED));
                });
    }

    /**
     * Builds one insert row per address; its prefix is the address cut to its prefix length.
     * Octets are written as E\x literals, and only numbers and hex digits reach the statement.
     */
    private String createInsertStmt(Ipv6ListDto data) {
        StringJoiner rows = new StringJoiner(", ");
        for (Ipv6Dto ipv6Dto : data.getAddresses()) {
            byte[] address = ipv6Dto.getIpAddress().getAddress();
            // The prefix has the same length as the address, so a 4-byte address gives a 4-byte
            // prefix.
            byte[] prefix = new byte[address.length];
            for (int i = 0; i < prefix.length; i++) {
                // Prefix bits that fall in byte i, clamped to 0..8. For length 60, byte 6 gets 8,
                // byte 7 gets 60-56=4 and byte 8 gets 0.
                int prefixBits = Math.min(8, Math.max(0, ipv6Dto.getPrefixLength() - 8 * i));
                // The mask 0xff00 >> bits puts that many ones at the top of the low byte. With 4
                // bits it is 0xff0, so 0xab becomes 0xa0. With 0 bits it is 0xff00, which the byte
                // cast clears to 0.
                prefix[i] = (byte) (address[i] & (0xff00 >> prefixBits));
            }
            rows.add("(" +
                    "2" +
                    ", " +
                    "E\\x" + HexFormat.of().formatHex(prefix) +
                    ", " +
                    ipv6Dto.getPrefixLength() +
                    ", " +
                    "E\\x" + HexFormat.of().formatHex(address) +
                    ")");
        }
        return "insert into hm2NetIPv6LocalAddrEntry (hm2NetIPv6LocalAddrPrefixType, hm2NetIPv6LocalAddrPrefix, hm2NetIPv6LocalAddrPrefixLength, hm2NetIPv6LocalAddr) values " +
                rows;
    }

    static Inet6Address getAddressFromTextContent(String textContent) throws UnknownHostException {
        return (Inet6Address) InetAddress.getByName(getIPv6AddrStringFromPlainString(textContent));
    }

    static String getIPv6AddrStringFromPlainString(String plainString) {
        // After spaces are removed at least 32 hex digits must remain, e.g. "2001 0db8 ..."
        // becomes "20010db8...".
        plainString = plainString.replace(" ", "");
        StringBuilder sb = new StringBuilder(plainString);
        // put a colon after every group of four hex digits
        for (int i = 0; i < 8; i++) {
            // The position 4(i+1)+i counts the colons already inserted, giving 4, 9, ... 39. With
            // fewer than 32 characters the last insert throws StringIndexOutOfBoundsException.
            sb.insert((4 * (i + 1) + i), ":");
        }
        // Keeps 8 groups of 4 digits and 7 colons, 39 characters in all. This drops the trailing
        // colon and any digits past the 32nd.
        return sb.substring(0, 39);
    }
}
