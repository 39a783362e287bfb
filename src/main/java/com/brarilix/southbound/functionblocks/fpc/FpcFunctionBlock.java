/*
 * Function-block contract typed to FpcDto whose default cacheSupport reports false.
 */
package com.brarilix.southbound.functionblocks.fpc;

import com.brarilix.southbound.functionblocks.FunctionBlock;

public interface FpcFunctionBlock extends FunctionBlock<FpcDto> {
    @Override
    public default boolean cacheSupport() { return false; };
}
