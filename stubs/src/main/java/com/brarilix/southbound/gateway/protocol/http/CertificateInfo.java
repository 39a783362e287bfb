// Stand-in for the protocol gateway's view of a device's TLS certificate.
package com.brarilix.southbound.gateway.protocol.http;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class CertificateInfo {

    public enum Validity {
        VALID,
        EXPIRED,
        NOT_YET_VALID,
        REVOKED,
        HTTP
    }

    private String fingerprint;
    private Validity validity;
}
