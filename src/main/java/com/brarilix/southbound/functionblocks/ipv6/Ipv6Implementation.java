/*
 * Implementation type bound to Ipv6ListDto; it adds no methods of its own.
 */
package com.brarilix.southbound.functionblocks.ipv6;

import com.brarilix.southbound.functionblocks.Implementation;

public interface Ipv6Implementation extends Implementation<Ipv6ListDto> {
}
