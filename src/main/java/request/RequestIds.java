package request;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Request ids of the queries whose replies are matched by BaseInfo.RequestId: currency account
 * (next), settlement bill and position detail. The sender asks with true, which takes a new id;
 * a reply handler asks with false and gets the id of the last request sent. The ids start far
 * above those a channel numbers its other requests with.
 */
public class RequestIds {

    private static final AtomicInteger SEQUENCE = new AtomicInteger(1000000);
    private static final RequestIds INSTANCE = new RequestIds();

    private volatile int currencyAccountId;
    private volatile int balanceBillId;
    private volatile int positionDetailId;

    public static RequestIds getInstance() {
        return INSTANCE;
    }

    static int newId() {
        return SEQUENCE.incrementAndGet();
    }

    public int next(boolean advance) {
        if (advance) {
            currencyAccountId = newId();
        }
        return currencyAccountId;
    }

    public int getBalanceBillRequestId(boolean advance) {
        if (advance) {
            balanceBillId = newId();
        }
        return balanceBillId;
    }

    public int getPositionDetailRequestId(boolean advance) {
        if (advance) {
            positionDetailId = newId();
        }
        return positionDetailId;
    }
}
