package request;

/**
 * Request ids of the order and trade queries, taken like those of RequestIds: true takes a new id
 * for a request being sent, false gives the id of the last one.
 */
public class RequestSequence {

    private static final RequestSequence INSTANCE = new RequestSequence();

    private volatile long orderId;
    private volatile long tradeId;

    public static RequestSequence getInstance() {
        return INSTANCE;
    }

    public long getOrderRequestId(boolean advance) {
        if (advance) {
            orderId = RequestIds.newId();
        }
        return orderId;
    }

    public long getTradeRequestId(boolean advance) {
        if (advance) {
            tradeId = RequestIds.newId();
        }
        return tradeId;
    }
}
