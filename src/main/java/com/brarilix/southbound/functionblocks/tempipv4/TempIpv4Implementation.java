/*
 * Marker subtype tying temporary-IPv4 implementations to TempIpv4Dto without adding methods.
 */
package com.brarilix.southbound.functionblocks.tempipv4;

import com.brarilix.southbound.functionblocks.Implementation;

public interface TempIpv4Implementation extends Implementation<TempIpv4Dto> {
}
