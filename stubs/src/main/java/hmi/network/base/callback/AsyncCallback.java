// Stand-in for the device-access library's callback of an asynchronous exchange.
package hmi.network.base.callback;

public interface AsyncCallback<T> {

    void onSuccess(T result);

    void onFailure(Throwable cause);
}
