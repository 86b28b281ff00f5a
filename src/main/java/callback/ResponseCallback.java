package callback;

/**
 * Receives one message class from a channel (see api.TradeApi.register). Delivered on the
 * channel's reader thread unless callOnMainThread says otherwise.
 */
public abstract class ResponseCallback<T> {

    public void onResponse(T response) {
        onResult(response);
    }

    public void onResult(T response) {
    }

    /** A one-shot callback is unregistered after the last message (BlsLast) of its reply. */
    public boolean isOneShot() {
        return false;
    }

    public boolean callOnMainThread() {
        return false;
    }
}
