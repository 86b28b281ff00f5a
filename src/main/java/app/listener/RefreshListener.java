package app.listener;

/**
 * Told by the contract screen when the current contract or the positions have changed.
 */
public interface RefreshListener {

    void onContractChanged();

    void onPositionsChanged();
}
