/*
 * Result for one pinged address, holding the values copied from an ICMP response. Lombok's
 * equality and toString also take in the inherited result-agent fields.
 */
package com.brarilix.southbound.discovery.ping;

import com.brarilix.southbound.discovery.ResultAgent;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class PingResultAgent extends ResultAgent {

    private String ipAddress;
    private boolean alive;
    private int replyDelay;
    private boolean arpOnly;
    private String macAddress;
}
