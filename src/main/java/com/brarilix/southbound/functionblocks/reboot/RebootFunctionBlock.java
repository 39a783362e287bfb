/*
 * Function block contract for reboot, typed to the empty RebootDto.
 */
package com.brarilix.southbound.functionblocks.reboot;

import com.brarilix.southbound.functionblocks.FunctionBlock;

public interface RebootFunctionBlock extends FunctionBlock<RebootDto> {}
