package quote;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

import event.MarketEvent;
import marketfront.api.Models.SendMarketResposeOuterClass;

/**
 * Receives quotes sent as a local broadcast (ACTION, with the quote list under EXTRA_MARKETS)
 * and passes them on as a MarketEvent, like quotes from the market channel.
 */
public class MarketInfoReceiver extends BroadcastReceiver {

    public static final String ACTION = "com.garrorix.smstar.action.receive.market.info";
    public static final String EXTRA_MARKETS = "market_info";

    @Override
    @SuppressWarnings("unchecked")
    public void onReceive(Context context, Intent intent) {
        if (!ACTION.equals(intent.getAction())) {
            return;
        }
        Object markets = intent.getSerializableExtra(EXTRA_MARKETS);
        if (markets instanceof ArrayList) {
            MarketEvent event = new MarketEvent();
            event.setMarkets((ArrayList<SendMarketResposeOuterClass.SendMarketRespose>) markets);
            EventBus.getDefault().post(event);
        }
    }
}
