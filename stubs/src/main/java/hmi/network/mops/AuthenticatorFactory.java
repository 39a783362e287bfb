// Stand-in for the device-access library's factory of login and password-change message builders.
package hmi.network.mops;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;

import hmi.dom.base.XmlJavaDocHelper;

public class AuthenticatorFactory {

    public enum Format {
        XML,
        JSON
    }

    private AuthenticatorFactory() {
    }

    public static MopsAuthenticator getAuthenticator(Format format, XmlJavaDocHelper docHelper) {
        return new MopsAuthenticator(Format.XML.equals(format) ? new XmlMapper() : new ObjectMapper());
    }
}
