/*
 * Contract for reading the error token, error text and parameter value out of a response body
 * string.
 */
package com.brarilix.southbound.functionblocks;

import com.fasterxml.jackson.core.JsonProcessingException;

public interface HtmlElementPropertiesExtractor {
    String getErrorToken(String body) throws JsonProcessingException;
    String getErrorText(String body) throws JsonProcessingException;
    String getParam(String body) throws JsonProcessingException;
}
