// Stand-in for the device-access library's failed transfer.
package hmi.network.mib.table;

import lombok.Getter;

@Getter
public class TransferException extends Exception {

    public enum Type {
        RECEIVE
    }

    private final Type type;

    public TransferException(Type type, Throwable cause) {
        super(cause);
        this.type = type;
    }
}
