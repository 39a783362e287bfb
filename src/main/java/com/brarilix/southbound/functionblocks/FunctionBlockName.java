/*
 * Contract for function block keys that expose a function name string.
 */
package com.brarilix.southbound.functionblocks;

public interface FunctionBlockName {
    String getFunctionName();
}
