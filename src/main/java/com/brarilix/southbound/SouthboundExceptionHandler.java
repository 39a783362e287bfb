/*
 * Turns FunctionBlockException and SouthboundException raised by controllers into 400 Bad Request
 * responses whose body is an ErrorMessage built from the exception. Each one is logged at info
 * level with its stack trace.
 */
package com.brarilix.southbound;

import com.brarilix.southbound.functionblocks.FunctionBlockException;

import lombok.extern.slf4j.Slf4j;

import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;
import org.springframework.web.server.ServerWebExchange;

@Slf4j
@Order(value=Ordered.LOWEST_PRECEDENCE)
@RestControllerAdvice
public class SouthboundExceptionHandler{

  @ExceptionHandler(FunctionBlockException.class)
  public ResponseEntity<ErrorMessage> handleFunctionBlockException(FunctionBlockException e, ServerWebExchange exchange) {
    log.info("Exception in Southbound", e);
    return ResponseEntity.badRequest().body(new ErrorMessage(e));
  }

  @ExceptionHandler(SouthboundException.class)
  public ResponseEntity<ErrorMessage> handleSouthboundException(SouthboundException e, ServerWebExchange exchange) {
    log.info("Exception in Southbound", e);
    return ResponseEntity.badRequest().body(new ErrorMessage(e));
  }
}
