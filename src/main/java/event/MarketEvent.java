package event;

import java.util.ArrayList;
import java.util.List;

import marketfront.api.Models.SendMarketResposeOuterClass;

/**
 * EventBus event: a batch of quotes just pushed by the market server.
 */
public class MarketEvent {

    private List<SendMarketResposeOuterClass.SendMarketRespose> markets = new ArrayList<>();

    public void setMarkets(ArrayList<SendMarketResposeOuterClass.SendMarketRespose> markets) {
        this.markets = markets == null ? new ArrayList<SendMarketResposeOuterClass.SendMarketRespose>() : markets;
    }

    public List<SendMarketResposeOuterClass.SendMarketRespose> getMarketList() {
        return markets;
    }
}
