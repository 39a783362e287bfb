/*
 * Reads a device's port table over one of two agent protocols and builds a TopologyHost with its
 * ports and MAC addresses. For httpmops, three queries on one connection (LLDP local ports,
 * ifEntry, ifXEntry) are zipped, and each LLDP port row is tied to an ifIndex by MAC address, by
 * interface name, or by a guess from its description. For httpjson-rpc, a single mapping query
 * yields ports whose description is parsed from interface text. The ifEntry and ifXEntry result
 * sets are shared by the lookup helpers, and each helper rewinds them with first(), so they must
 * be scrollable.
 */
package com.brarilix.southbound.functionblocks.topology.lldp;

import com.brarilix.southbound.ConnectionCache;
import com.brarilix.southbound.ErrorKey;
import com.brarilix.southbound.SouthboundException;
import com.brarilix.southbound.SqlImplementation;
import com.brarilix.southbound.functionblocks.model.AgentConfiguration;
import com.brarilix.southbound.functionblocks.model.AgentConfigurationHttp;
import com.brarilix.southbound.functionblocks.topology.model.TopologyHost;
import com.brarilix.southbound.functionblocks.topology.model.TopologyPort;

import hmi.network.base.types.MacAddress;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import reactor.core.publisher.Mono;
import reactor.core.scheduler.Scheduler;

@Slf4j
@Component
public class PortDiscoveryLldpSql implements PortDiscoveryLldpImplementation, SqlImplementation {
    private static final String LLDP_LOC_PORT_MOPS_QUERY = "SELECT lldpLocPortNum, lldpLocPortIdSubtype, lldpLocPortId, lldpLocPortDesc FROM lldpLocPortEntry";
    private static final String IF_MOPS_QUERY = "SELECT ifPhysAddress, ifDescr, ifIndex FROM ifEntry";
    private static final String IFX_MOPS_QUERY = "SELECT ifName, ifIndex FROM ifXEntry";
    private static final String IF_PHYS_ADDR = "ifPhysAddress";

    /**
     * Port ID subtype codes from the LLDP MIB, which pick how a port is tied to an interface: by
     * MAC address, by interface name, or by a locally assigned ID that is tried first as a name
     * and then as a MAC.
     */
    private static final int LOCAL_PORT_ID_SUBTYPE_MAC = 3;
    private static final int LOCAL_PORT_ID_SUBTYPE_INTF_NAME = 5;
    private static final int LOCAL_PORT_ID_SUBTYPE_LOCAL = 7;

    // Matches names ending in "<module>/<port>" after whitespace; the two numbers are captured
    static final String IF_INDEX_PATTERN = "^.*\\s(\\d+)/(\\d+)$";

    /**
     * Column of the JSON-RPC mapping query whose text getDescriptionFromIfIndex parses into a
     * module/port description; PORT_NO_COL_NAME holds the port number.
     */
    private static final String IF_INDEX_COL_NAME = "ifindex";
    private static final String PORT_NO_COL_NAME = "Argument2";
    private static final String INTF_INDEX_TO_PORT_MAPPING_QUERY = "select * from [port.namemap.get]";

    private static final String SQL_EX_ERROR_MSG_TEMPLATE = "Sql exception occurred {}";
    private static final String RUNTIME_EX_ERROR_MSG_TEMPLATE = "Runtime exception occurred {}";
        
    private final ConnectionCache connectionCache;
    private final Scheduler scheduler;

    public PortDiscoveryLldpSql(@Autowired ConnectionCache connectionCache, @Autowired Scheduler scheduler) {
        this.connectionCache = connectionCache;
        this.scheduler = scheduler;
    }

    @Override
    public String[] getProtocols() {
        return new String[]{"httpmops", "httpjson-rpc"};
    }

    @Override
    public Mono<TopologyHost> getData(AgentConfiguration agentConfiguration) {
        // Only the JSON-RPC chain is moved onto the injected scheduler; the httpmops chain runs on
        // whichever thread subscribes.
        return "httpmops".equals(agentConfiguration.getProtocol())
            ? getPortDataByMops(agentConfiguration)
            : getPortDataByJsonRpc(agentConfiguration).subscribeOn(scheduler);
    }

    Mono<TopologyHost> getPortDataByMops(AgentConfiguration agentConfiguration) {
        // A failed connection completes empty instead of erroring, so the caller then gets an
        // empty Mono; zip likewise completes empty if any of the three queries emits nothing.
        return connectionCache.getConnection(agentConfiguration)
                .onErrorComplete()
                .flatMap(con ->
                        Mono.zip(
                                executeQuery(con, getTimeout(agentConfiguration), LLDP_LOC_PORT_MOPS_QUERY),
                                executeQuery(con, getTimeout(agentConfiguration), IF_MOPS_QUERY),
                                executeQuery(con, getTimeout(agentConfiguration), IFX_MOPS_QUERY)))
                .flatMap(tuple -> {
                    ResultSet lldpLocPortTable = tuple.getT1();
                    ResultSet ifTable = tuple.getT2();
                    ResultSet ifXTable = tuple.getT3();

                    return buildHostWithPortData(lldpLocPortTable, ifTable, ifXTable, agentConfiguration);
                });
    }

    Mono<TopologyHost> getPortDataByJsonRpc(AgentConfiguration agentConfiguration) {
        return connectionCache.getConnection(agentConfiguration)
            .onErrorComplete()
            .flatMap(connection -> executeQuery(connection, getTimeout(agentConfiguration), INTF_INDEX_TO_PORT_MAPPING_QUERY))
            .flatMap(resultSet -> {
                TopologyHost topologyHost = new TopologyHost(null, null, true);
                // The set is closed on every path, also when a row fails.
                try (resultSet) {
                    // The current row is read before next() is called, so the set must already be
                    // on its first row. Each row gives one port whose port number is used both as
                    // ifIndex and as port number, with an empty port ID.
                    do {
                        int portNum = resultSet.getInt(PORT_NO_COL_NAME);
                        TopologyPort newPort = new TopologyPort(portNum, portNum,"", getDescriptionFromIfIndex(resultSet.getString(IF_INDEX_COL_NAME)));
                        topologyHost.addPort(newPort);
                    } while (resultSet.next());

                    return Mono.just(topologyHost);
                } catch (SQLException e) {
                    log.error(SQL_EX_ERROR_MSG_TEMPLATE, e.getMessage());
                    // Failures map to SouthboundException with key SQL or EXCEPTION, the same
                    // mapping buildHostWithPortData applies.
                    return Mono.error(new SouthboundException(e, ErrorKey.SQL));
                } catch (RuntimeException re) {
                    log.error(RUNTIME_EX_ERROR_MSG_TEMPLATE, re.getMessage());
                    return Mono.error(new SouthboundException(re, ErrorKey.EXCEPTION));
                }
            });
    }


    private Mono<TopologyHost> buildHostWithPortData(ResultSet lldpLocalResultSet, ResultSet ifResultSet, ResultSet ifXResultSet,
                                               AgentConfiguration agentConfiguration) {
        TopologyHost topologyHost = new TopologyHost(null, null, false);

        // The three sets are closed on every path, also when a row fails.
        try (lldpLocalResultSet; ifResultSet; ifXResultSet) {
            // MACs of all ifEntry rows are collected before the LLDP loop; the lookup helpers
            // below rewind the same set themselves, so its cursor position after this call does
            // not matter.
            addMacAddressesToHost(topologyHost, ifResultSet);

            // The same first-row precondition as the JSON-RPC path applies to the LLDP set here.
            do {
                String lldpLocPortDescr = lldpLocalResultSet.getString("lldpLocPortDesc");
                int portIdType = lldpLocalResultSet.getInt("lldpLocPortIdSubtype");
                int lldpPortNum = lldpLocalResultSet.getInt("lldpLocPortNum");
                byte[] portId = lldpLocalResultSet.getBytes("lldpLocPortId");
                String portIdStr = LldpUtils.getLldpPortIdFromBytes(portId, portIdType);

                // -1 marks an unresolved ifIndex; it stays -1 for an unsupported subtype, which
                // sends the row to the name-based guess below.
                int ifIndex = -1;

                switch (portIdType) {
                    case LOCAL_PORT_ID_SUBTYPE_MAC:
                        MacAddress macAddress = new MacAddress(portIdStr);
                        ifIndex = getIfIndex(ifResultSet, macAddress, null);
                        log.debug("Type 3 at port {}: MAC address {}, ifIndex {}", portIdStr, macAddress, ifIndex);
                        break;

                    case LOCAL_PORT_ID_SUBTYPE_INTF_NAME:
                        // The raw port ID bytes are Base64-encoded and compared with ifXEntry's
                        // ifName, so a row matches only if that column holds the same Base64 form.
                        String ifName = Base64.getEncoder().encodeToString(portId);
                        ifIndex = getIfIndex(ifXResultSet, null, ifName);
                        log.debug("Type 5 at port {}: ifName {}, ifIndex {}", portId, ifName, ifIndex);
                        break;

                    case LOCAL_PORT_ID_SUBTYPE_LOCAL:
                        ifName = Base64.getEncoder().encodeToString(portId);
                        ifIndex = getIfIndex(ifXResultSet, null, ifName);
                        // A local port ID that matches no interface name is next read as raw MAC
                        // bytes and looked up in ifEntry.
                        if (ifIndex < 0) {
                            macAddress= new MacAddress(portId);
                            ifIndex = getIfIndex(ifResultSet, macAddress, null);
                        }
                        log.debug("Type 7 at port {}: ifName {}, ifIndex {}", portId, ifName, ifIndex);
                        break;

                    default:
                        log.debug("Unsupported lldpLocPortIdSubtype {} at port {} of {}", portIdType, portId,
                                ((AgentConfigurationHttp) agentConfiguration).getHost().getHostAddress());
                        break;
                }

                // Whatever subtype left the index unresolved falls back to matching the port
                // description against interface names and descriptions; if that also fails, the
                // port is still added with ifIndex -1.
                if (ifIndex < 0) {
                    ifIndex = guessIfIndexFromNames(ifResultSet, ifXResultSet, lldpLocPortDescr);
                }

                TopologyPort newPort = new TopologyPort(ifIndex, lldpPortNum, LldpUtils.getLldpPortIdFromBytes(portId,
                        portIdType), lldpLocPortDescr);
                topologyHost.addPort(newPort);
            } while (lldpLocalResultSet.next());

        } catch (SQLException e) {
            log.error(SQL_EX_ERROR_MSG_TEMPLATE, e.getMessage());
            return Mono.error(new SouthboundException(e, ErrorKey.SQL));
        } catch (RuntimeException re) {
            log.error(RUNTIME_EX_ERROR_MSG_TEMPLATE, re.getMessage());
            return Mono.error(new SouthboundException(re, ErrorKey.EXCEPTION));
        }

        return Mono.just(topologyHost);
    }

    @Override
    public Mono<Void> setData(AgentConfiguration agentConfiguration, TopologyHost data) {
        return null;
    }

    private void addMacAddressesToHost(TopologyHost topologyHost, ResultSet ifTable) {
        try {
            // Rewinds the shared ifEntry set; an SQLException ends the scan and is only logged, so
            // the MACs added up to that point stay on the host.
            ifTable.first();
            do {
                MacAddress macAddress = new MacAddress(ifTable.getString(IF_PHYS_ADDR));
                topologyHost.addMacAddress(macAddress);
            } while(ifTable.next());

        } catch (SQLException e) {
            log.error("Error reading MAC address from ifTable",e);
        }
    }

    /**
     * Scans the set from its first row and returns the ifIndex of the first row whose MAC or
     * ifName equals the reference; -1 means no match or an SQLException. Every caller passes
     * exactly one of the two references; if both were set, the name comparison alone would decide
     * the match.
     */
    private int getIfIndex(ResultSet ifTable, MacAddress refMacAddress, String refIfName) {
        try {
            ifTable.first();
            do {
                boolean match = false;
                if (refMacAddress != null) {
                    MacAddress ifMacAddress = new MacAddress(ifTable.getString(IF_PHYS_ADDR));
                    match = refMacAddress.equals(ifMacAddress);
                }
                if (refIfName != null) {
                    String ifName = ifTable.getString("ifName");
                    match = refIfName.equals(ifName);
                }

                if (match) {
                    return ifTable.getInt("ifIndex");
                }
            } while(ifTable.next());

        } catch (SQLException e) {
            log.error(SQL_EX_ERROR_MSG_TEMPLATE, e.getMessage());
        }

        return -1;
    }

    /**
     * Returns the ifIndex of the one interface whose name, or else whose description, matches;
     * -1 when none or several match, or the description cannot be tied to an index.
     */
    private int guessIfIndexFromNames(ResultSet ifTable, ResultSet ifXTable, String lldpLocPortDescr) {
        int idx = -1;

        try {
            ifXTable.first();
            // Example: description "1/1" against ifNames "Gi 1/1" and "Gi 1/10" matches only the
            // first, because containsWord needs the word to end the name or be followed by
            // whitespace. A second match returns -1 at once, without trying ifDescr.
            do {
                String ifName = ifXTable.getString("ifName");
                if (containsWord(lldpLocPortDescr, ifName)) {
                    // A second match makes the description ambiguous.
                    if (idx >= 0) {
                        return -1;
                    }
                    idx = ifXTable.getInt("ifIndex");
                }
            } while (ifXTable.next());

            if (idx >= 0) {
                return idx;
            }

            // Reached only when no ifName matched, so idx is still -1 here and the same uniqueness
            // rule applies to ifDescr.
            ifTable.first();
            do {
                String ifDescr = ifTable.getString("ifDescr");
                if (containsWord(lldpLocPortDescr, ifDescr)) {
                    if (idx >= 0) {
                        return -1;
                    }
                    idx = ifTable.getInt("ifIndex");
                }
            } while (ifTable.next());


        } catch (SQLException e) {
            log.error(SQL_EX_ERROR_MSG_TEMPLATE, e.getMessage());
        }

        return idx;
    }

    /**
     * Tests whether word occurs in container and ends at its end or before whitespace; only the
     * first occurrence is tested, and the character before it is not checked. Example: "1/1" in
     * "Eth 1/1" is found at 4, indexAfter 7 equals the length, so true; in "Eth 1/12" the next
     * character is '2', so false.
     */
    private boolean containsWord(String word, String container) {
        int idx = container.indexOf(word);
        if (idx >= 0) {
            int indexAfter = idx + word.length();
            if (indexAfter >= container.length()) {
                return true;
            }
            return Character.isWhitespace(container.charAt(indexAfter));
        }

        return false;
    }

    /**
     * Turns text that ends in whitespace and two slash-separated numbers into a description: "Port
     * 2/5" gives "Module: 2 Port: 5", and any other text gives an empty string. The pattern is
     * compiled again on every call.
     */
    String getDescriptionFromIfIndex(String ifIndex){
        Pattern p = Pattern.compile(IF_INDEX_PATTERN);
        Matcher m = p.matcher(ifIndex);

        if (m.find()){
            return "Module: " + m.group(1) + " Port: " + m.group(2);
        }
        return "";
    }
}
