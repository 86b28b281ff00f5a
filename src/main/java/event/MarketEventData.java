package event;

/**
 * Payload type of the contract screen's market events. The screen only declares a field of this
 * type; nothing is read from or written to it.
 */
public class MarketEventData {
}
