package com.brarilix.southbound.functionblocks.certificate;

import com.brarilix.southbound.functionblocks.FunctionBlock;

/**
 * Pull certificate information from gateway.
 */
public interface CertificateFunctionBlock extends FunctionBlock<CertificateDto> {
}
