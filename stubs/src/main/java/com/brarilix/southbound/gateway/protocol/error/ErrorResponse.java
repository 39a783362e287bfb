// Stand-in for the protocol gateway's error answer; key is the name of an error category.
package com.brarilix.southbound.gateway.protocol.error;

import com.brarilix.southbound.gateway.protocol.Response;

import java.util.List;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(callSuper = false)
public class ErrorResponse extends Response {
    private String message;
    private UUID requestId;
    private String key;
    private String cause;
    private List<String> additionalInfo;
}
