/*
 * Function block type for IPv6 addresses, fixed to carry Ipv6ListDto data.
 */
package com.brarilix.southbound.functionblocks.ipv6;

import com.brarilix.southbound.functionblocks.FunctionBlock;

public interface Ipv6FunctionBlock extends FunctionBlock<Ipv6ListDto> {
}
