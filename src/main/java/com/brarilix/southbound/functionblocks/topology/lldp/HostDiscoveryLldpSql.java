/*
 * Builds a TopologyHost for one device: its name, chassis ID, MAC and IP addresses and, per local
 * port, what its LLDP neighbors report, from SQL-style queries over a connection taken from the
 * ConnectionCache. getData picks the query set by protocol: "httpmops" reads the LLDP local and
 * remote tables, and any other protocol runs the bracketed RPC queries on the injected scheduler.
 * Each path zips all its queries, reads the result sets, closes them in a finally block and turns
 * a failure in that reading into a SouthboundException. Helpers group neighbor management
 * addresses by local port, and each grouped port gets aux port info on the host.
 */
package com.brarilix.southbound.functionblocks.topology.lldp;

import com.brarilix.southbound.ConnectionCache;
import com.brarilix.southbound.ErrorKey;
import com.brarilix.southbound.SouthboundException;
import com.brarilix.southbound.SqlImplementation;
import com.brarilix.southbound.functionblocks.model.AgentConfiguration;
import com.brarilix.southbound.functionblocks.model.AgentConfigurationHttp;
import com.brarilix.southbound.functionblocks.topology.model.TopologyHost;

import hmi.network.base.types.MacAddress;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import reactor.core.publisher.Mono;
import reactor.core.scheduler.Scheduler;
import reactor.util.function.Tuple5;
import reactor.util.function.Tuple6;

@Component
@Slf4j
public class HostDiscoveryLldpSql implements HostDiscoveryLldpImplementation, SqlImplementation {

    private static final String LLDP_LOC_MAN_MOPS_QUERY = "SELECT lldpLocManAddr FROM lldpLocManAddrEntry";
    private static final String LLDP_REM_MAN_MOPS_QUERY = "SELECT lldpRemManAddr, lldpRemLocalPortNum FROM lldpRemManAddrEntry";
    private static final String LLDP_LOC_SYSTEM_MOPS_QUERY = "SELECT lldpLocChassisId, lldpLocChassisIdSubtype FROM lldpLocalSystemData";
    private static final String LLDP_REM_ENTRY_MOPS_QUERY = "SELECT lldpRemChassisId, " +
            "lldpRemChassisIdSubtype, lldpRemSysName, lldpRemPortDesc, lldpRemLocalPortNum, " +
            "lldpRemPortId, lldpRemPortIdSubtype FROM lldpRemEntry";
    private static final String LLDP_SYSTEM_MOPS_QUERY = "SELECT sysName from system";
    /**
     * Column that keys remote rows by local port; the grouping helper and every remote-table
     * lookup match on it.
     */
    private static final String LLDP_REM_LOCAL_PORT_NUM = "lldpRemLocalPortNum";

    /**
     * LLDP RPC Queries
     */
    private static final String IF_INDEX_COL_NAME = "ifindex";
    /**
     * The port mapping set maps its ifindex column to this column's port number, and neighbor rows
     * are looked up by their Argument1 value, so both sets must hold the same interface keys.
     */
    private static final String PORT_NO_COL_NAME = "Argument2";
    private static final String IF_INDEX_KEY_COL_NAME = "Argument1";
    /**
     * RPC queries for every protocol other than "httpmops", zipped as system, MAC, IPv4, port
     * mapping, neighbors, management neighbors.
     */
    private static final String IFINDEX_TO_PORT_MAPPING_QUERY = "select * from [port.namemap.get]";
    private static final String LLDP_NEIGHBORS_QUERY = "SELECT Argument1, ChassisId, PortId, PortDescription, SystemName from [lldp.status.neighbors.get]";
    private static final String LLDP_MAN_NEIGHBORS_QUERY = "SELECT Argument1, SystemMgmAddressSubtype, SystemMgmtAddress from [lldp.status.neighborsMgmt.get]";
    private static final String SYSTEM_QUERY = "select Hostname from [systemUtility.config.systemInfo.get]";
    private static final String MGMT_IPV4_ADDR_QUERY = "select ipv4Address from [ip.config.interface.ipv4.get]";
    private static final String MAC_ADDR_QUERY = "select macAddress from [ip.status.interface.link.get]";
    /**
     * On the RPC path only management address rows of this subtype become neighbor IPs; rows of
     * other subtypes are ignored.
     */
    private static final int SYSTEM_MGMT_ADDRESS_SUBTYPE_IPV4 = 1;

    private static final String SQL_EX_ERROR_MSG_TEMPLATE = "Sql exception occurred {}";
    private static final String UNKNOWN_HOST_EX_ERROR_MSG_TEMPLATE = "Unknown host exception occurred {}";
    private static final String RUNTIME_EX_ERROR_MSG_TEMPLATE = "Runtime exception occurred {}";
    /**
     * Source of the per-agent connection; a failed lookup ends in an empty result rather than an
     * error.
     */
    private final ConnectionCache connectionCache;
    private final Scheduler scheduler;

    public HostDiscoveryLldpSql(@Autowired ConnectionCache connectionCache, @Autowired Scheduler scheduler) {
        this.connectionCache = connectionCache;
        this.scheduler = scheduler;
    }

    @Override
    public String[] getProtocols() {
        return new String[]{"httpjson-rpc", "httpmops"};
    }

    @Override
    public Mono<TopologyHost> getData(AgentConfiguration agentConfiguration) {
        // Any protocol other than "httpmops", null included, takes the RPC path, since equals is
        // called on the literal.
        return "httpmops".equals(agentConfiguration.getProtocol())
                ? getHostDataByMops(agentConfiguration)
                : getHostDataByJsonRpc(agentConfiguration).subscribeOn(scheduler);
    }

    /**
     * All five sets are read from their current row before any next call, so each must arrive on
     * its first row; zip order fixes T1 to T5 as local management addresses, remote management
     * addresses, local chassis, remote entries and system name.
     */
    Mono<TopologyHost> getHostDataByMops(AgentConfiguration agentConfiguration) {
        // A failed connection ends the Mono empty, not in error, and Mono.zip also ends empty if
        // any query gives no result, so a caller can get neither a host nor an error.
        return connectionCache.getConnection(agentConfiguration)
                .onErrorComplete()
                .flatMap(connection -> Mono.zip(
                        executeQuery(connection, getTimeout(agentConfiguration), LLDP_LOC_MAN_MOPS_QUERY),
                        executeQuery(connection, getTimeout(agentConfiguration), LLDP_REM_MAN_MOPS_QUERY),
                        executeQuery(connection, getTimeout(agentConfiguration), LLDP_LOC_SYSTEM_MOPS_QUERY),
                        executeQuery(connection, getTimeout(agentConfiguration), LLDP_REM_ENTRY_MOPS_QUERY),
                        executeQuery(connection, getTimeout(agentConfiguration), LLDP_SYSTEM_MOPS_QUERY)
                ).flatMap((Tuple5<ResultSet, ResultSet, ResultSet, ResultSet, ResultSet> tuple) -> {
                    var topologyHost = new TopologyHost(null, null, false);
                    try {
                        var lldpChassisIdResponse = tuple.getT3();
                        var lldpSysNameResponse = tuple.getT5();

                        // Chassis ID subtype 4 gives a lowercase MAC string; any other subtype
                        // gives Base64 of the raw bytes.
                        int chassisIdSubtype = lldpChassisIdResponse.getInt("lldpLocChassisIdSubtype");
                        byte[] chassisIdArr = lldpChassisIdResponse.getBytes("lldpLocChassisId");
                        String chassisId = LldpUtils.getLldpChassisIdFromBytes(chassisIdArr, chassisIdSubtype);
                        String sysName = lldpSysNameResponse.getString("sysName");

                        topologyHost.setLldpChassisId(chassisId);
                        topologyHost.setSysName(sysName);

                        // Non-null only for the MAC subtype, by parsing the string built above; a
                        // parse failure is logged inside the helper and yields null.
                        MacAddress macAddress = LldpUtils.getMacFromChassisId(chassisId, chassisIdSubtype);
                        if (macAddress != null)
                            topologyHost.addMacAddress(macAddress);

                        // An agent configuration that is not AgentConfigurationHttp throws
                        // ClassCastException here, which the RuntimeException catch turns into an
                        // EXCEPTION error.
                        topologyHost.addIpAddress(((AgentConfigurationHttp) agentConfiguration).getHost());

                        var lldpLocManAddrTableResponse = tuple.getT1();

                        // The helper stops at its first unreadable or wrongly sized address and
                        // returns what it has, so the host may list only some local addresses.
                        topologyHost.addIpAddresses(getLocalManagementAddresses(lldpLocManAddrTableResponse));

                        ResultSet lldpRemManAddrTableResponse = tuple.getT2();
                        // Ports come only from the remote management address table, so a port
                        // present in the remote entry table without a management address row gets
                        // no aux port info.
                        Map<Integer, List<InetAddress>> neighborsPerPort = getNeighborsPerPort(lldpRemManAddrTableResponse);

                        neighborsPerPort
                                .keySet()
                                .forEach(lldpLocPortNum -> {
                                    // Exceptions are caught per port, including SQLException,
                                    // which the lambda cannot throw; a failing port is logged and
                                    // left partly filled while the other ports go on.
                                    try {
                                        var neighbors = neighborsPerPort.get(lldpLocPortNum);
                                        var auxPortInfo = topologyHost.getAuxPortInfo(lldpLocPortNum);
                                        auxPortInfo.setNeighborIps(neighbors);

                                        // The lookups below each rewind this shared set; the MAC
                                        // lookup may scan past a row of another chassis ID subtype,
                                        // so it goes first, and the three after it leave the set on
                                        // the first matched row, which the port ID reads below use;
                                        // if no row matched, the cursor sits past the end.
                                        ResultSet remTable = tuple.getT4();
                                        MacAddress remoteMacAddress = getRemChassisIdAsMac(remTable, lldpLocPortNum);
                                        String lldpRemChassisId = getRemChassisIdValue(remTable, lldpLocPortNum);
                                        String lldpRemSysName = getRemStringValue(remTable, "lldpRemSysName", false, lldpLocPortNum);
                                        String lldpRemPortDescr = getRemStringValue(remTable, "lldpRemPortDesc", false, lldpLocPortNum);
                                        auxPortInfo.setLldpRemChassisId(lldpRemChassisId);
                                        auxPortInfo.setLldpRemSysName(lldpRemSysName);
                                        auxPortInfo.setLldpRemPortDescr(lldpRemPortDescr);
                                        auxPortInfo.setRemoteMacAddress(remoteMacAddress);

                                        // Reads the row the lookups left the cursor on; port ID
                                        // subtype 3 gives a lowercase MAC, 7 the OctetString text,
                                        // any other Base64.
                                        byte[] lldpRemPortId = remTable.getBytes("lldpRemPortId");
                                        int lldpRemPortIdSubtype = remTable.getInt("lldpRemPortIdSubtype");
                                        auxPortInfo.setLldpRemPortId(LldpUtils
                                                .getLldpPortIdFromBytes(lldpRemPortId, lldpRemPortIdSubtype));
                                    } catch (Exception exception) {
                                        log.error("Exception occured when discovering connections : {}", exception.getMessage());
                                    }
                                });
                    } catch (SQLException e) {
                        // SQL failures outside the per-port loop, such as reading the local
                        // chassis or sysName row, fail the whole host with ErrorKey.SQL.
                        log.error(SQL_EX_ERROR_MSG_TEMPLATE, e.getMessage());
                        return Mono.error(new SouthboundException(e, ErrorKey.SQL));

                    } catch (RuntimeException re) {
                        log.error(RUNTIME_EX_ERROR_MSG_TEMPLATE, re.getMessage());
                        return Mono.error(new SouthboundException(re, ErrorKey.EXCEPTION));

                    } finally {
                        // Runs before either the error or the built host is returned, so the host
                        // keeps only values already copied out of the sets.
                        closeResultSets(tuple.getT1(), tuple.getT2(), tuple.getT3(), tuple.getT4(), tuple.getT5());
                    }
                    return Mono.just(topologyHost);
                }));
    }

    /**
     * Reads the first row of each set before any next call, like the "httpmops" path; T1 to T6 are
     * system, MAC, IPv4 address, port mapping, neighbors and management neighbors. There is no
     * per-port catch here, so a failure on any neighbor row fails the whole host.
     */
    Mono<TopologyHost> getHostDataByJsonRpc(AgentConfiguration agentConfiguration) {
        return connectionCache.getConnection(agentConfiguration)
                .onErrorComplete()
                .flatMap(connection -> Mono.zip(
                        executeQuery(connection, getTimeout(agentConfiguration), SYSTEM_QUERY),
                        executeQuery(connection, getTimeout(agentConfiguration), MAC_ADDR_QUERY),
                        executeQuery(connection, getTimeout(agentConfiguration), MGMT_IPV4_ADDR_QUERY),
                        executeQuery(connection, getTimeout(agentConfiguration), IFINDEX_TO_PORT_MAPPING_QUERY),
                        executeQuery(connection, getTimeout(agentConfiguration), LLDP_NEIGHBORS_QUERY),
                        executeQuery(connection, getTimeout(agentConfiguration), LLDP_MAN_NEIGHBORS_QUERY)
                ).flatMap((Tuple6<ResultSet, ResultSet, ResultSet, ResultSet, ResultSet, ResultSet> tuple) -> {
                    var topologyHost = new TopologyHost(null, null, false);
                    try {
                        var systemResultSet = tuple.getT1();
                        var macResultSet = tuple.getT2();
                        var mgmtIpv4AddressResultSet = tuple.getT3();
                        var portMappingResultSet = tuple.getT4();
                        var neighborResultSet = tuple.getT5();
                        var managedNeighborResultSet = tuple.getT6();

                        String sysName = systemResultSet.getString("Hostname");
                        topologyHost.setSysName(sysName);

                        String macStr = macResultSet.getString("macAddress");
                        topologyHost.addMacAddress(new MacAddress(macStr));

                        // The MAC text also becomes the chassis ID: "00:1A:2B:3C:4D:5E" and
                        // "001A2B3C4D5E" both give "00 1a 2b 3c 4d 5e".
                        topologyHost.setLldpChassisId(LldpUtils.getLldpIdFromAnyMacLikeString(macStr));
                        topologyHost.addIpAddress(((AgentConfigurationHttp) agentConfiguration).getHost());
                        // Text that is not a literal address is resolved by name; failure raises
                        // UnknownHostException, handled below as EXCEPTION.
                        topologyHost.addIpAddress(InetAddress.getByName(mgmtIpv4AddressResultSet.getString("ipv4Address")));

                        // The helper does not catch SQL failures, so a bad mapping set fails the
                        // whole host with ErrorKey.SQL.
                        Map<String, Integer> ifIndexToPortNoMapping = getIfIndexToPortNoMapping(portMappingResultSet);
                        Map<Integer, List<InetAddress>> neighborsPerPort = getNeighborsPerPort(managedNeighborResultSet, ifIndexToPortNoMapping);

                        // An empty neighbor set has no first row to read.
                        if (neighborResultSet.first()) {
                            do {
                                String intfName = neighborResultSet.getString(IF_INDEX_KEY_COL_NAME);
                                // An interface with no port mapping gives null, which is in no map of
                                // neighbors per port, so its neighbor is skipped.
                                Integer portNum = ifIndexToPortNoMapping.get(intfName);

                                // Only ports with a row in the management neighbor set are filled,
                                // including ports whose rows were all non-IPv4 and so map to an
                                // empty list.
                                if (neighborsPerPort.containsKey(portNum)) {
                                    var neighbors = neighborsPerPort.get(portNum);
                                    var auxPortInfo = topologyHost.getAuxPortInfo(portNum);
                                    auxPortInfo.setNeighborIps(neighbors);
                                    auxPortInfo.setLldpRemChassisId(neighborResultSet.getString("ChassisId"));
                                    // The ChassisId text is stored unchanged as the remote chassis
                                    // ID and also parsed as a MAC; a runtime exception from that
                                    // parse fails the whole host.
                                    auxPortInfo.setRemoteMacAddress(new MacAddress(neighborResultSet.getString("ChassisId")));
                                    // The port ID is normalized, e.g. "AA-BB-CC-DD-EE-FF" becomes
                                    // "aa bb cc dd ee ff"; text of other lengths is only trimmed
                                    // and lowercased.
                                    auxPortInfo.setLldpRemPortId(LldpUtils.getLldpIdFromAnyMacLikeString(neighborResultSet.getString("PortId")));
                                    auxPortInfo.setLldpRemPortDescr(neighborResultSet.getString("PortDescription"));
                                    auxPortInfo.setLldpRemSysName(neighborResultSet.getString("SystemName"));
                                }
                            } while (neighborResultSet.next());
                        }
                    } catch (SQLException e) {
                        log.error(SQL_EX_ERROR_MSG_TEMPLATE, e.getMessage());
                        return Mono.error(new SouthboundException(e, ErrorKey.SQL));
                    } catch (UnknownHostException e) {
                        log.error(UNKNOWN_HOST_EX_ERROR_MSG_TEMPLATE, e.getMessage());
                        return Mono.error(new SouthboundException(e, ErrorKey.EXCEPTION));
                    } catch (RuntimeException re) {
                        log.error(RUNTIME_EX_ERROR_MSG_TEMPLATE, re.getMessage());
                        return Mono.error(new SouthboundException(re, ErrorKey.EXCEPTION));
                    } finally {
                        closeResultSets(tuple.getT1(), tuple.getT2(), tuple.getT3(), tuple.getT4(), tuple.getT5(), tuple.getT6());
                    }
                    return Mono.just(topologyHost);
                }));
    }

    @Override
    public Mono<Void> setData(AgentConfiguration agentConfiguration, TopologyHost data) {
        return null;
    }

    /**
     * Closes every set; a close that throws is only logged.
     */
    public void closeResultSets(ResultSet... resultSets) {
        // Each element must be non-null, as only SQLException from close is caught; a failed close
        // does not stop the remaining ones.
        for (ResultSet resultSet : resultSets) {
            try {
                resultSet.close();
            } catch (SQLException e) {
                log.error(SQL_EX_ERROR_MSG_TEMPLATE, e.getMessage());
            }
        }
    }

    /**
     * Reads the current row before next, so the set must sit on its first row. A 4-byte value
     * becomes an IPv4 and a 16-byte value an IPv6 address; the first SQL failure or wrong length
     * ends the scan and returns the addresses gathered so far.
     */
    private List<InetAddress> getLocalManagementAddresses(ResultSet response) {
        List<InetAddress> ipAddresses = new ArrayList<>();
        try {
            do {
                byte[] ipAddr = response.getBytes("lldpLocManAddr");
                ipAddresses.add(InetAddress.getByAddress(ipAddr));
            } while (response.next());
        } catch (SQLException e) {
            log.error(SQL_EX_ERROR_MSG_TEMPLATE, e.getMessage());
        } catch (UnknownHostException e) {
            log.error(UNKNOWN_HOST_EX_ERROR_MSG_TEMPLATE, e.getMessage());
        }
        return ipAddresses;
    }

    /**
     * Groups remote management addresses by lldpRemLocalPortNum, e.g. rows (3, 4 bytes), (3, 16
     * bytes), (7, 6 bytes) give {3: [IPv4, IPv6], 7: []}; an SQL failure returns the ports grouped
     * so far.
     */
    private Map<Integer, List<InetAddress>> getNeighborsPerPort(ResultSet response) {
        Map<Integer, List<InetAddress>> ipsPerPort = new HashMap<>();
        try {
            do {
                int lldpLocPortNum = response.getInt(LLDP_REM_LOCAL_PORT_NUM);
                List<InetAddress> ips = ipsPerPort.get(lldpLocPortNum);

                // The port's list is created before its address is decoded, so a port whose
                // addresses all fail still appears, with an empty list.
                if (ips == null) {
                    ips = new ArrayList<>();
                    ipsPerPort.put(lldpLocPortNum, ips);
                }

                byte[] remAddress = response.getBytes("lldpRemManAddr");
                // An address of another length than 4 or 16 bytes is skipped; the scan goes on.
                try {
                    InetAddress host = InetAddress.getByAddress(remAddress);
                    ips.add(host);
                } catch (UnknownHostException e) {
                    log.error(UNKNOWN_HOST_EX_ERROR_MSG_TEMPLATE, e.getMessage());
                }
            } while (response.next());
        } catch (SQLException e) {
            log.error(SQL_EX_ERROR_MSG_TEMPLATE, e.getMessage());
        }
        return ipsPerPort;
    }

    /**
     * Rewinds with first, so the set must be scrollable; an SQL failure from first or any read
     * returns null, as no match does. The first row whose port matches wins, and hex true would
     * return Base64 of the column bytes.
     */
    private String getRemStringValue(ResultSet response, String value, boolean hex, int lldpLocPortNum) {
        try {
            response.first();
            do {
                int portNum = response.getInt(LLDP_REM_LOCAL_PORT_NUM);
                if (portNum == lldpLocPortNum)
                    if (hex)
                        return Base64.getEncoder().encodeToString(response.getBytes(value));
                    else
                        return response.getString(value);
            } while (response.next());
        } catch (SQLException e) {
            log.error(SQL_EX_ERROR_MSG_TEMPLATE, e.getMessage());
        }
        return null;
    }

    /**
     * A matching row whose chassis ID subtype is not 4 does not end the search; the first row for
     * the port with subtype 4 has its raw bytes turned into a MacAddress, otherwise null comes
     * back.
     */
    private MacAddress getRemChassisIdAsMac(ResultSet response, int lldpLocPortNum) {
        try {
            response.first();
            do {
                int portNum = response.getInt(LLDP_REM_LOCAL_PORT_NUM);
                if (portNum == lldpLocPortNum) {
                    int lldpRemChassisIdSubtype = response.getInt("lldpRemChassisIdSubtype");
                    if (lldpRemChassisIdSubtype == LldpUtils.LLDP_CHASSIS_ID_SUBTYPE_MAC_ADDRESS) {
                        return new MacAddress(response.getBytes("lldpRemChassisId"));
                    }
                }
            } while (response.next());

        } catch (SQLException e) {
            log.error(SQL_EX_ERROR_MSG_TEMPLATE, e.getMessage());
        }
        return null;
    }

    /**
     * Takes the first row for the port whatever its subtype, e.g. subtype 4 as lowercase MAC text
     * and others as Base64; null if no row matches.
     */
    private String getRemChassisIdValue(ResultSet response, int lldpLocPortNum) {
        try {
            response.first();
            do {
                int portNum = response.getInt(LLDP_REM_LOCAL_PORT_NUM);
                if (portNum == lldpLocPortNum) {
                    int lldpRemChassisIdSubtype = response.getInt("lldpRemChassisIdSubtype");
                    byte[] byteArr = response.getBytes("lldpRemChassisId");
                    return LldpUtils.getLldpChassisIdFromBytes(byteArr, lldpRemChassisIdSubtype);
                }
            } while (response.next());

        } catch (SQLException e) {
            log.error(SQL_EX_ERROR_MSG_TEMPLATE, e.getMessage());
        }
        return null;
    }

    /**
     * This method gets ifIndexToPortNumberMapping from rpc query
     */
    private Map<String, Integer> getIfIndexToPortNoMapping(ResultSet portMapping) throws SQLException {
        // Keys are the ifindex column and values the port number column; a repeated key keeps the
        // later row's port, and an SQL failure is thrown to the caller, not logged.
        Map<String, Integer> result = new HashMap<>();
        do {
            result.put(portMapping.getString(IF_INDEX_COL_NAME), portMapping.getInt(PORT_NO_COL_NAME));
        } while (portMapping.next());
        return result;
    }

    /**
     * This method gets peerIpAddress for each port from it respective interface
     * belongs to port using rpc result
     */
    private Map<Integer, List<InetAddress>> getNeighborsPerPort(ResultSet managedNeighborResultSet,
                                                                Map<String, Integer> ifIndexToPortNoMapping) {
        Map<Integer, List<InetAddress>> ipsPerPort = new HashMap<>();
        try {
            do {
                String ifIndex = managedNeighborResultSet.getString(IF_INDEX_KEY_COL_NAME);
                // An interface key missing from the mapping is skipped.
                Integer portNum = ifIndexToPortNoMapping.get(ifIndex);
                if (portNum == null) {
                    // In a do-while, continue jumps to the next call in the condition, so skipped
                    // rows still advance the cursor.
                    continue;
                }
                List<InetAddress> ips = ipsPerPort.get(portNum);

                if (ips == null) {
                    ips = new ArrayList<>();
                    ipsPerPort.put(portNum, ips);
                }

                // The port's list already exists at this check, so a port with only non-IPv4 rows
                // maps to an empty list.
                int mgmtAddrType = managedNeighborResultSet.getInt("SystemMgmAddressSubtype");
                if (SYSTEM_MGMT_ADDRESS_SUBTYPE_IPV4 == mgmtAddrType) {
                    // The UnknownHostException catch sits outside the loop, so one unresolvable
                    // address ends the scan and the map built so far is returned.
                    InetAddress host = InetAddress.getByName(managedNeighborResultSet.getString("SystemMgmtAddress"));
                    ips.add(host);
                }
            } while (managedNeighborResultSet.next());
        } catch (SQLException e) {
            log.error(SQL_EX_ERROR_MSG_TEMPLATE, e.getMessage());
        } catch (UnknownHostException e) {
            log.error(UNKNOWN_HOST_EX_ERROR_MSG_TEMPLATE, e.getMessage());
        }
        return ipsPerPort;
    }
}
