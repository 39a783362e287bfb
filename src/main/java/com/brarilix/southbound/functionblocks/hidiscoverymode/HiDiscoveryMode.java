/*
 * Three discovery access settings, each an (operation, mode) integer pair, with a reverse lookup
 * from a pair read off a device.
 */
package com.brarilix.southbound.functionblocks.hidiscoverymode;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
@Getter
public enum HiDiscoveryMode {
    READ_WRITE(1,1),
    READ_ONLY(1,2),
    DISABLED(2,2);

    private final int operation;

    private final int mode;

    /**
     * Operation 2 wins regardless of mode, so (2,1) also yields DISABLED, and unknown pairs such
     * as (0,0) return null.
     */
    public static HiDiscoveryMode fromOperationAndMode(int operation, int mode) {
        if (operation == 2) return DISABLED;
        if (operation == 1 && mode == 2) return READ_ONLY;
        if (operation == 1 && mode == 1) return READ_WRITE;
        return null;
    }
}
