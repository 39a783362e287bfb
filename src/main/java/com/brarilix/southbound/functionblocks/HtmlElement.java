/*
 * Jackson XML binding for a root element named html, mapping only its body child.
 */
package com.brarilix.southbound.functionblocks;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@JacksonXmlRootElement(localName = "html")
public class HtmlElement {

    @JacksonXmlProperty(localName = "body")
    private Body body;

}
