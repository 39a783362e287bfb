/*
 * Parses the body string with Jackson XML into HtmlElement and walks body, then upload result, to
 * one leaf value per method. Each call parses the whole string again. Malformed XML raises
 * JsonProcessingException, while a missing element along the path leaves a null that makes the
 * next getter throw NullPointerException.
 */
package com.brarilix.southbound.functionblocks;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.dataformat.xml.JacksonXmlModule;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;

import org.springframework.stereotype.Service;

@Service
public class HtmlElementPropertiesExtractorImpl implements HtmlElementPropertiesExtractor {

    XmlMapper xmlMapper;

    public HtmlElementPropertiesExtractorImpl() {
        JacksonXmlModule module = new JacksonXmlModule();
        // With the default wrapper off, collection properties bind to repeated elements directly,
        // with no enclosing wrapper element.
        module.setDefaultUseWrapper(false);
        this.xmlMapper = new XmlMapper(module);
    }

    @Override
    public String getErrorToken(String body) throws JsonProcessingException {
        return xmlMapper.readValue(body, HtmlElement.class)
                .getBody()
                .getUploadResult()
                .getErrorToken()
                .getValue();
    }

    @Override
    public String getErrorText(String body) throws JsonProcessingException {
        return xmlMapper.readValue(body, HtmlElement.class)
                .getBody()
                .getUploadResult()
                .getErrorText()
                .getValue();
    }

    /**
     * The parameter sits one level deeper than the error fields: upload result, then param, then
     * para, then its value.
     */
    @Override
    public String getParam(String body) throws JsonProcessingException {
        return xmlMapper.readValue(body, HtmlElement.class)
                .getBody()
                .getUploadResult()
                .getParam()
                .getPara()
                .getValue();
    }
}
