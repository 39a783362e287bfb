/*
 * Function-block type that binds the generic contract to SystemGroupDto.
 */
package com.brarilix.southbound.functionblocks.systemgroup;

import com.brarilix.southbound.functionblocks.FunctionBlock;

public interface SystemGroupFunctionBlock extends FunctionBlock<SystemGroupDto>{

}
