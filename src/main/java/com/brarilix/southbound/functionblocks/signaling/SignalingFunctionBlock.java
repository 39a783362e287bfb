/*
 * Function-block type that binds the generic function-block contract to SignalingDto.
 */
package com.brarilix.southbound.functionblocks.signaling;

import com.brarilix.southbound.functionblocks.FunctionBlock;

public interface SignalingFunctionBlock extends FunctionBlock<SignalingDto> {
}
