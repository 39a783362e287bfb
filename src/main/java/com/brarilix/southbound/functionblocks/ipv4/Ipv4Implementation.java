/*
 * Groups protocol-specific implementations under the IPv4 payload type.
 */
package com.brarilix.southbound.functionblocks.ipv4;

import com.brarilix.southbound.functionblocks.Implementation;

public interface Ipv4Implementation extends Implementation<Ipv4Dto> {
}
