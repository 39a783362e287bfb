/*
 * Jackson XML model of an upload response: an "upload-result" element with optional errortoken,
 * errortext and param/para children, each holding its content in a value attribute.
 */
package com.brarilix.southbound.functionblocks;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import lombok.Data;

@Data
class Body {

    @JacksonXmlProperty(localName = "upload-result")
    private UploadResult uploadResult;

    /**
     * Only upload-result ignores unknown children; for other levels, this is left to the mapper's
     * settings.
     */
    @Data
    @JsonIgnoreProperties(ignoreUnknown = true)
    class UploadResult {

        @JacksonXmlProperty(localName = "errortoken")
        private ErrorToken errorToken;

        @JacksonXmlProperty(localName = "errortext")
        private ErrorText errorText;

        @JacksonXmlProperty(localName = "param")
        private Param param;

        @Data
        class Param {

            @JacksonXmlProperty(localName = "para")
            private Para para;

            @Data
            class Para {

                /**
                 * Read from an attribute: for example, <para value="x"/> sets value to "x".
                 */
                @JacksonXmlProperty(isAttribute = true)
                private String value;
            }
        }

        @Data
        class ErrorToken {

            @JacksonXmlProperty(isAttribute = true)
            private String value;
        }

        @Data
        class ErrorText {

            @JacksonXmlProperty(isAttribute = true)
            private String value;
        }
    }
}
