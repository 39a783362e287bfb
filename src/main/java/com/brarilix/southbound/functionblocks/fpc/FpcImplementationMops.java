/*
 * Changes a device password through login and password-change endpoints. It speaks XML when the
 * HTTP agent configuration's type is MOPS and JSON otherwise. Two authenticators, one per format,
 * build the request bodies, and getMediaType picks the matching content type so body and header
 * agree. supportsFeature attempts a login and reports true only when the device refuses it with a
 * body holding the pwchange-request element. setData posts the current and new password to the
 * change endpoint and succeeds only if the 2xx reply contains pwchange-ok. getData always fails
 * with NOT_IMPLEMENTED.
 */
package com.brarilix.southbound.functionblocks.fpc;

import com.brarilix.southbound.ErrorKey;
import com.brarilix.southbound.ProtocolGatewayAdapter;
import com.brarilix.southbound.SouthboundException;
import com.brarilix.southbound.functionblocks.HttpImplementation;
import com.brarilix.southbound.functionblocks.model.AgentConfiguration;
import com.brarilix.southbound.functionblocks.model.AgentConfigurationHttp;
import com.brarilix.southbound.gateway.protocol.http.HttpRequest;
import com.brarilix.southbound.gateway.protocol.http.HttpResponse;

import hmi.dom.base.XmlJavaDocHelper;
import hmi.network.mops.AuthenticatorFactory;
import hmi.network.mops.MopsAuthenticator;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Component;

import reactor.core.publisher.Mono;

@Component
public class FpcImplementationMops implements FpcImplementation, HttpImplementation {
    private static final String PWCHANGE_PATH = "/mops_changePassword";
    private static final String LOGIN_PATH = "/mops_login";

    /**
     * Searched for with a plain substring check in a refused login reply, so it matches XML and
     * JSON bodies alike.
     */
    private static final String PWCHANGE_REQUEST_ELEMENT = "pwchange-request";
    /**
     * Text that must appear in a 2xx password-change reply for setData to count the change as
     * done.
     */
    private static final String PWCHANGE_OK_ELEMENT = "pwchange-ok";

    /**
     * Created once per component and reused for every request; xmlAuth serves MOPS agents, and
     * jsonAuth serves all others.
     */
    private MopsAuthenticator xmlAuth = AuthenticatorFactory.getAuthenticator(AuthenticatorFactory.Format.XML, new XmlJavaDocHelper());
    private MopsAuthenticator jsonAuth = AuthenticatorFactory.getAuthenticator(AuthenticatorFactory.Format.JSON, new XmlJavaDocHelper());

    private final ProtocolGatewayAdapter pga;

    public FpcImplementationMops(@Autowired ProtocolGatewayAdapter pga) {
        this.pga = pga;
    }

    @Override
    public String[] getProtocols() {
        // Both protocol names share this code; the configuration type, not the protocol, decides
        // between XML and JSON.
        return new String[]{"httpmops", "httpjson-rpc"};
    }

    @Override
    public Mono<Boolean> supportsFeature(AgentConfiguration agentConfiguration) {
        AgentConfigurationHttp agentConfigHttp = (AgentConfigurationHttp) agentConfiguration;
        // A null type or any type other than MOPS selects JSON.
        boolean isMops = AgentConfigurationHttp.Type.MOPS.equals(agentConfigHttp.getType());

        HttpRequest httpRequest = buildHttpRequest(agentConfigHttp);
        httpRequest.setMethod(HttpMethod.POST);
        httpRequest.setPath(LOGIN_PATH);
        httpRequest.setMediaType(getMediaType(isMops));
        httpRequest.setBody(buildLoginRequest(agentConfigHttp, isMops));
        httpRequest.setRetries(1);

        // 404 errors with NOT_SUPPORTED, and 2xx gives false because the login was accepted. A
        // bodiless 401 errors with UNAUTHORIZED. Any other 401 gives true only if its body
        // contains pwchange-request, so a 401 with a plain rejection body gives false. Every other
        // status errors with NOT_SUPPORTED, not FAILED.
        return pga.processMono(httpRequest, HttpResponse.class)
                .flatMap(response -> {
                    if (HttpStatus.NOT_FOUND.equals(response.getStatus())) {
                        return Mono.error(new SouthboundException("fpc is not supported", ErrorKey.NOT_SUPPORTED));
                    }
                    else if (response.getStatus().is2xxSuccessful()) {
                        return Mono.just(false);
                    }
                    else if (HttpStatus.UNAUTHORIZED.equals(response.getStatus()) && response.getBody() == null) {
                        return Mono.error(new SouthboundException(ErrorKey.UNAUTHORIZED));
                    }
                    else if (HttpStatus.UNAUTHORIZED.equals(response.getStatus())) {
                        return Mono.just(response.getBody().contains(PWCHANGE_REQUEST_ELEMENT));
                    }
                    else {
                        return Mono.error(new SouthboundException("http status is " + response.getStatus(), ErrorKey.NOT_SUPPORTED));
                    }
                });
    }

    /**
     * Keeps the Content-Type in step with the authenticator chosen in buildLoginRequest and
     * buildPwChange.
     */
    private static String getMediaType(boolean isMops) {
        if (isMops) {
            return MediaType.APPLICATION_XML_VALUE;
        }
        else {
            return MediaType.APPLICATION_JSON_VALUE;
        }
    }

    private String buildLoginRequest(AgentConfigurationHttp agentConfigHttp, boolean isMops) {
        if (isMops) {
            return xmlAuth.buildLogin(agentConfigHttp.getUsername(), agentConfigHttp.getPassword(), "webif", null);
        }
        else {
            return jsonAuth.buildLogin(agentConfigHttp.getUsername(), agentConfigHttp.getPassword(), "webif", null);
        }
    }

    @Override
    public Mono<FpcDto> getData(AgentConfiguration agentConfiguration) {
        return Mono.error(new SouthboundException("getData is not implemented for " + getClass().getSimpleName(), ErrorKey.NOT_IMPLEMENTED));
    }

    @Override
    public Mono<Void> setData(AgentConfiguration agentConfiguration, FpcDto data) {
        // A non-HTTP configuration throws ClassCastException here, before any request is built.
        boolean isMops = AgentConfigurationHttp.Type.MOPS.equals(((AgentConfigurationHttp) agentConfiguration).getType());

        HttpRequest httpRequest = buildHttpRequest((AgentConfigurationHttp) agentConfiguration);
        // No retries, since a repeated change would carry the old password after the first one took effect.
        httpRequest.setRetries(0);
        httpRequest.setMethod(HttpMethod.POST);
        httpRequest.setPath(PWCHANGE_PATH);
        httpRequest.setMediaType(getMediaType(isMops));
        httpRequest.setBody(buildPwChange(isMops, (AgentConfigurationHttp)agentConfiguration, data));

        // 401 maps to UNAUTHORIZED and 404 to NOT_SUPPORTED. A 2xx reply counts as success only
        // with a non-null body containing pwchange-ok, so an empty 200 becomes FAILED with
        // "password change failed". Any other status is FAILED with the status in the message.
        return pga.processMono(httpRequest, HttpResponse.class)
                .flatMap(response -> {
                    if (HttpStatus.NOT_FOUND.equals(response.getStatus())) {
                        return Mono.error(new SouthboundException("fpc is not supported", ErrorKey.NOT_SUPPORTED));
                    } else if (HttpStatus.UNAUTHORIZED.equals(response.getStatus())) {
                        return Mono.error(new SouthboundException(ErrorKey.UNAUTHORIZED));
                    } else if (response.getStatus().is2xxSuccessful()) {
                        if (response.getBody() != null && response.getBody().contains(PWCHANGE_OK_ELEMENT)) {
                            return Mono.empty();
                        } else {
                            return Mono.error(new SouthboundException("password change failed", ErrorKey.FAILED));
                        }
                    } else {
                        return Mono.error(new SouthboundException("http status is " + response.getStatus(), ErrorKey.FAILED));
                    }
                });
    }

    /**
     * Picks the same format as getMediaType, so the body matches the Content-Type set in setData;
     * the configured password is sent as the old one.
     */
    private String buildPwChange(boolean isMops, AgentConfigurationHttp agentConfig, FpcDto data) {
        if (isMops) {
            return xmlAuth.buildPasswordChange(agentConfig.getUsername(), agentConfig.getPassword(), data.getNewPassword());
        }
        else {
            return jsonAuth.buildPasswordChange(agentConfig.getUsername(), agentConfig.getPassword(), data.getNewPassword());
        }
    }
}
