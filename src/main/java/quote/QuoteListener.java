package quote;

import marketfront.api.Models.SendMarketResposeOuterClass;

/**
 * Receives the quotes the market server pushes.
 */
public interface QuoteListener {

    void onQuote(SendMarketResposeOuterClass.SendMarketRespose quote);
}
