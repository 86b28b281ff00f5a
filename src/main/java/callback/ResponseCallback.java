package callback;

/**
 * Receives one message class from a channel (see api.TradeApi.register). Delivered on the main
 * thread unless callOnMainThread says false, then on the channel's reader thread.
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

    /** A persistent callback stays registered when its channel is closed for good. */
    public boolean isPersistent() {
        return false;
    }

    /** The replies delivered only to silent callbacks are left out of the channel's TCP log. */
    public boolean isSilent() {
        return false;
    }

    public boolean callOnMainThread() {
        return true;
    }
}
