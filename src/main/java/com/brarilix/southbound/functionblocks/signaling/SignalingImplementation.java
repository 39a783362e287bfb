/*
 * Marker type for signaling implementations, fixing the generic Implementation to SignalingDto.
 */
package com.brarilix.southbound.functionblocks.signaling;

import com.brarilix.southbound.functionblocks.Implementation;

public interface SignalingImplementation extends Implementation<SignalingDto> {
}
