/*
 * Typed function-block contract for setting or removing a temporary IPv4 address.
 */
package com.brarilix.southbound.functionblocks.tempipv4;

import com.brarilix.southbound.functionblocks.FunctionBlock;

public interface TempIpv4FunctionBlock extends FunctionBlock<TempIpv4Dto> {
}
