// Stand-in for the protocol gateway's answer that carries several errors at once.
package com.brarilix.southbound.gateway.protocol.error;

import com.brarilix.southbound.gateway.protocol.Response;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = false)
public class MultipleErrorResponse extends Response {
    private List<ErrorResponse> errors = new ArrayList<>();
}
