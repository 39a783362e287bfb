/*
 * Carries tunneled HTTP exchanges for a channel bound to one host and port through the gateway
 * adapter pga. Each outgoing HttpTunnelMessage is rebuilt as an HttpRequest carrying the channel's
 * address, secure flag, fingerprint, headers, body and inherited timeout, and sent with
 * pga.processMono. The HttpResponse status and body are then wrapped back into an
 * HttpTunnelMessage. The callback path subscribes and returns at once, reporting through the
 * AsyncCallback. The other path blocks the caller until the reply arrives, subscribing on the
 * injected scheduler and turning runtime failures into a TransferException.
 */
package com.brarilix.southbound;

import com.brarilix.southbound.gateway.protocol.http.HttpRequest;
import com.brarilix.southbound.gateway.protocol.http.HttpResponse;

import hmi.network.base.asn1.Integer32;
import hmi.network.base.asn1.OctetString;
import hmi.network.base.asn1.Oid;
import hmi.network.base.asn1.TimeTicks;
import hmi.network.base.callback.AsyncCallback;
import hmi.network.http.HttpMessage;
import hmi.network.http.tunnel.HttpTunnelMessage;
import hmi.network.mib.table.TransferException;
import hmi.network.snmp.MessageV1;
import hmi.network.snmp.NonTrapPDU;
import hmi.network.snmp.VarBind;
import hmi.network.sql_lite.ProtocolGatewayChannel;
import hmi.network.table.snmp.SnmpMessage;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import lombok.extern.slf4j.Slf4j;

import org.springframework.http.HttpMethod;

import reactor.core.publisher.Mono;
import reactor.core.scheduler.Scheduler;

@Slf4j
public class ProtocolGatewayChannelAdapter extends ProtocolGatewayChannel{

    final ProtocolGatewayAdapter pga;
    /**
     * Passed unchanged into every HttpRequest this channel builds, as is the fingerprint below.
     */
    private final boolean secure;
    private final String fingerprint;
    /**
     * Used only by the blocking sendAndReceive, through subscribeOn.
     */
    private final Scheduler scheduler;

    public ProtocolGatewayChannelAdapter(ProtocolGatewayAdapter pga, Scheduler scheduler, boolean secure, InetAddress host, int port, String fingerprint) {
        // The host and port stored here are read back through getAddress() each time a request is
        // built.
        super(new InetSocketAddress(host, port));
        this.pga = pga;
        this.secure = secure;
        this.fingerprint = fingerprint;
        this.scheduler = scheduler;
    }

    @Override
    public void sendAndReceive(final HttpTunnelMessage msg, final AsyncCallback<HttpTunnelMessage> cb) {

        var httpRequest = new HttpRequest(HttpMethod.valueOf(msg.getMethod().name()), secure, getAddress().getAddress(), getAddress().getPort(), msg.getRequestURI());
        httpRequest.setFingerprint(fingerprint);
        httpRequest.setHeaders(msg.getHeaderMap());
        // The media type comes from the 'content-type' entry of the header map and falls back to
        // application/xml when the map has no such key.
        httpRequest.setMediaType(msg.getHeaderMap().getOrDefault("content-type", "application/xml"));
        httpRequest.setTimeout(getTimeoutToUse());
        httpRequest.setBody(msg.getContent());
        // Nothing runs until subscribe(), and the call returns immediately. An Exception from
        // processMono or from the mapping goes to cb.onFailure, and onErrorComplete then swallows
        // it so it never reaches subscribe(), which has no error handler. If processMono completes
        // without a response, neither callback is invoked.
        pga.processMono(httpRequest, HttpResponse.class)
            .doOnNext(httpResponse -> {
                byte[] body = null;
                // A response without a body yields a tunnel message with a null body.
                if(httpResponse.getBody() != null){
                   body = httpResponse.getBody().getBytes();
                }
                HttpTunnelMessage httpMessage = null;
                try {
                    httpMessage = new HttpTunnelMessage(HttpMessage.StatusCode.fromIntValue(httpResponse.getStatus().value()), body);
                } catch (IOException e) {
                   cb.onFailure(e);
                   return;
                }
                cb.onSuccess(httpMessage);
            })
            .doOnError(Exception.class, cb::onFailure)
            .onErrorComplete()
            .subscribe(); // subscribe -> execute non blocking!
    }

    public HttpTunnelMessage sendAndReceive(HttpTunnelMessage msg) throws TransferException {
        var httpRequest = new HttpRequest(HttpMethod.valueOf(msg.getMethod().name()), secure, getAddress().getAddress(), getAddress().getPort(), msg.getRequestURI());
        httpRequest.setFingerprint(fingerprint);
        httpRequest.setHeaders(msg.getHeaderMap());
        httpRequest.setMediaType(msg.getHeaderMap().getOrDefault("content-type", "application/xml"));
        httpRequest.setTimeout(getTimeoutToUse());
        httpRequest.setBody(msg.getContent());
        try {
            // block() waits on the calling thread while subscribeOn moves the subscription onto
            // the injected scheduler. If processMono completes empty, block returns null and so
            // does this method.
            return pga.processMono(httpRequest, HttpResponse.class)
                .subscribeOn(scheduler)
                .flatMap(httpResponse -> {
                    byte[] body = null;
                    if (httpResponse.getBody() != null) {
                        body = httpResponse.getBody().getBytes();
                    }
                    HttpTunnelMessage httpMessage = null;
                    try {
                        httpMessage = new HttpTunnelMessage(HttpMessage.StatusCode.fromIntValue(httpResponse.getStatus().value()), body);
                    } catch (IOException e) {
                        // block() rethrows this checked IOException wrapped in a RuntimeException,
                        // so it also ends up in the catch below as a RECEIVE TransferException.
                        return Mono.error(e);
                    }
                    return Mono.just(httpMessage);
                })
                .block();
        } catch (RuntimeException e) {
            // Any runtime failure surfaced by block() is reported as a RECEIVE-type transfer
            // error, with the original exception as its cause.
            throw new TransferException(TransferException.Type.RECEIVE, e);
        }
    }

    // dummy response currently
    @Override
    public void sendAndReceive(final SnmpMessage msg, final AsyncCallback<SnmpMessage> cb) {
        final NonTrapPDU pdu = new NonTrapPDU(162);
        pdu.setRequestId(1);
        pdu.addVarBind(new VarBind(new Oid("1.3.6.1.2.1.1.1.0"),
            OctetString.decode("48 69 72 73 63 68 6d 61 6e 6e 20 52 61 69 6c 20 53 77 69 74 63 68 20 50 6f 77 65 72 20 45 6e 68 61 6e 63 65 64")));
        pdu.addVarBind(new VarBind(new Oid("1.3.6.1.2.1.1.2.0"), new Oid("1.3.6.1.4.1.248.11.2.1.8")));
        pdu.addVarBind(new VarBind(new Oid("1.3.6.1.2.1.1.3.0"), TimeTicks.valueOf(88142800L)));
        pdu.addVarBind(new VarBind(new Oid("1.3.6.1.2.1.1.4.0"),
            OctetString.decode("48 69 72 73 63 68 6d 61 6e 6e 20 41 75 74 6f 6d 61 74 69 6f 6e 20 61 6e 64 20 43 6f 6e 74 72 6f 6c 20 47 6d 62 48")));
        pdu.addVarBind(new VarBind(new Oid("1.3.6.1.2.1.1.5.0"), OctetString.decode("52 53 50 45 2d 45 43 37 34 42 41 43 45 45 45 46 36")));
        pdu.addVarBind(new VarBind(new Oid("1.3.6.1.2.1.1.6.0"), OctetString.decode("4c 65 6f 20 73 20 64 65 73 6b")));
        pdu.addVarBind(new VarBind(new Oid("1.3.6.1.2.1.1.7.0"), Integer32.valueOf(6)));
        pdu.addVarBind(new VarBind(new Oid("1.3.6.1.2.1.1.8.0"), TimeTicks.valueOf(300L)));
        final MessageV1 messageV1 = new MessageV1(pdu);
        messageV1.setCommunity(OctetString.valueOf("70 75 62 6c 69 63"));
        final SnmpMessage snmpMessage = new SnmpMessage(messageV1);
        cb.onSuccess(snmpMessage);
    }
}
