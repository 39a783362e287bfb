/*
 * Narrows the generic function block contract to the IPv4 settings payload.
 */
package com.brarilix.southbound.functionblocks.ipv4;

import com.brarilix.southbound.functionblocks.FunctionBlock;

public interface Ipv4FunctionBlock extends FunctionBlock<Ipv4Dto> {
}
