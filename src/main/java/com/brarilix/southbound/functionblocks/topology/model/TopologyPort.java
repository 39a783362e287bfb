package com.brarilix.southbound.functionblocks.topology.model;

import lombok.Data;

/**
 * A port found through LLDP, identified by interface index, local port number, port ID and
 * description. Lombok builds the constructor in that field order and bases equality on all four
 * fields.
 */
@Data
public class TopologyPort {

	private final int ifIndex;
	private final int lldpLocPortNum;
	private final String lldpPortId;
	private final String lldpLocPortDesc;

	@Override
	public String toString() {
		return lldpPortId + ", ifIndex=" + ifIndex + ", lldpPortIndex=" + lldpLocPortNum + ", lldpLocPortDesc=" + lldpLocPortDesc;
	}

	public String toDebugInfo() {
		return "" + ifIndex + " (" + lldpLocPortDesc + ")";
	}


}
