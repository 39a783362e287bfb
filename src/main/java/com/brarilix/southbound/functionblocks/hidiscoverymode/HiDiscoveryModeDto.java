/*
 * Carries one discovery access setting between a function block and its implementations, and it
 * may be null when the device reports an unknown pair.
 */
package com.brarilix.southbound.functionblocks.hidiscoverymode;

import com.brarilix.southbound.functionblocks.BaseDto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class HiDiscoveryModeDto implements BaseDto {
    private HiDiscoveryMode hiDiscoveryMode;
}
