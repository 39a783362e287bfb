/*
 * Typed function-block contract for reading and writing a SystemNameDto.
 */
package com.brarilix.southbound.functionblocks.systemname;

import com.brarilix.southbound.functionblocks.FunctionBlock;

public interface SystemNameFunctionBlock extends FunctionBlock<SystemNameDto> {
}
