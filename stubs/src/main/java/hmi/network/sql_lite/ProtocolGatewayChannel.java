// Stand-in for the device-access library's channel that carries its exchanges with one device through the protocol gateway.
package hmi.network.sql_lite;

import hmi.network.base.callback.AsyncCallback;
import hmi.network.http.tunnel.HttpTunnelMessage;
import hmi.network.table.snmp.SnmpMessage;

import java.net.InetSocketAddress;

import lombok.Getter;
import lombok.Setter;

public abstract class ProtocolGatewayChannel {

    @Getter
    private final InetSocketAddress address;

    /**
     * In milliseconds; the driver sets it from the connection's properties.
     */
    @Setter
    private int timeout = 10000;

    protected ProtocolGatewayChannel(InetSocketAddress address) {
        this.address = address;
    }

    public int getTimeoutToUse() {
        return timeout;
    }

    public abstract void sendAndReceive(HttpTunnelMessage msg, AsyncCallback<HttpTunnelMessage> cb);

    public abstract void sendAndReceive(SnmpMessage msg, AsyncCallback<SnmpMessage> cb);
}
