/*
 * Function block contract for saving configuration, typed to SaveConfigDto.
 */
package com.brarilix.southbound.functionblocks.saveconfig;

import com.brarilix.southbound.functionblocks.FunctionBlock;

public interface SaveConfigFunctionBlock extends FunctionBlock<SaveConfigDto> {}
