/*
 * Copies a gateway certificate's fingerprint and validity into a serializable object, mapping the
 * validity across by enum constant name.
 */
package com.brarilix.southbound.functionblocks.certificate;

import com.brarilix.southbound.gateway.protocol.http.CertificateInfo;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class CertificateInfoDto {

    public CertificateInfoDto(CertificateInfo certInfo) {
        this.fingerprint = certInfo.getFingerprint();
        if (certInfo.getValidity() != null) {
            // valueOf needs a constant here with the same name; a null validity leaves the field
            // null.
            this.validity = Type.valueOf(certInfo.getValidity().name());
        }
    }

    public enum Type {
        VALID,
        EXPIRED,
        NOT_YET_VALID,
        REVOKED,
        HTTP
    }

    private String fingerprint;
    private Type validity;
}
