/*
 * Carries a certificate fingerprint plus the HTTP status code of the response it came from. The
 * status is stored as a plain int so it serializes as a number, and the typed accessors convert to
 * and from Spring's HttpStatusCode.
 */
package com.brarilix.southbound.functionblocks.certificate;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.brarilix.southbound.functionblocks.BaseDto;
import com.brarilix.southbound.gateway.protocol.http.CertificateInfo;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.http.HttpStatusCode;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class CertificateDto implements BaseDto {

    private CertificateInfoDto fingerprint;

    /**
     * Jackson reads and writes this field directly because the typed getter below is excluded from
     * JSON.
     */
    @JsonProperty
    private int status;

    public CertificateDto(CertificateInfo fingerprint, HttpStatusCode status) {
        this.fingerprint = new CertificateInfoDto(fingerprint);
        this.status = status.value();
    }

    @JsonIgnore
    public HttpStatusCode getStatus() {
        return HttpStatusCode.valueOf(status);
    }

    public void setStatus(HttpStatusCode status) {
        this.status = status.value();
    }
}
