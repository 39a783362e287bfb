package com.brarilix.southbound.functionblocks.certificate;

import com.brarilix.southbound.functionblocks.Implementation;

/**
 * Obtain certificate information from the remote gateway.
 * Writing is not permitted.
 */
public interface CertificateImplementation extends Implementation<CertificateDto> {
}
