package trade;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.util.MarketDataManager;

/**
 * Told that the orders changed on the server (local broadcast ACTION, or a reconnect): they
 * are queried again.
 */
public class TradeInfoReceiver extends BroadcastReceiver {

    public static final String ACTION = "com.garrorix.smstar.action.receive.trade.info";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION.equals(intent.getAction())) {
            refresh();
        }
    }

    public void refresh() {
        MarketDataManager.getInstance().reloadOrders();
    }
}
