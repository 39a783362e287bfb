// Stand-in for the protocol gateway's HTTP answer: status, body text and, when asked for, the certificate.
package com.brarilix.southbound.gateway.protocol.http;

import com.brarilix.southbound.gateway.protocol.Response;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import org.springframework.http.HttpStatusCode;

@Data
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(callSuper = false)
public class HttpResponse extends Response {
    private HttpStatusCode status;
    private String body;
    private CertificateInfo certificate;
}
