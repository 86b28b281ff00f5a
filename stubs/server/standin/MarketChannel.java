// Stand-in trading server for local runs and tests (the real server can't be had here): the market port's base data, subscriptions and quote pushes.
package standin;

import com.google.protobuf.Message;

import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

import ML.Models.EnumList.MLCommodityType;
import marketfront.api.Models.AddMarketResponseOuterClass.AddMarketResponse;
import marketfront.api.Models.ReqAddMarketOuterClass.ReqAddMarket;
import marketfront.api.Models.ReqQryCommodityOuterClass.ReqQryCommodity;
import marketfront.api.Models.ReqQryContractOuterClass.ReqQryContract;
import marketfront.api.Models.ReqRemoveMarketOuterClass.ReqRemoveMarket;
import marketfront.api.Models.RspInsInfoOuterClass.RspInsInfo;
import marketfront.api.Models.RspMarketCommodityOuterClass.RspMarketCommodity;
import marketfront.api.Models.RspMarketContractOuterClass.RspMarketContract;
import marketfront.api.Models.RspMarketExchangeOuterClass.RspMarketExchange;
import marketfront.api.Models.SendMarketResposeOuterClass.SendMarketRespose;
import standin.Frames.Conn;

/** Market port: institutions, exchanges, commodities, contracts, and quote pushes for subscribed contracts. */
final class MarketChannel implements Frames.Handler {

    private final StandInServer server;
    private final Market market;
    private final Set<Conn> conns = ConcurrentHashMap.newKeySet();

    MarketChannel(StandInServer server) {
        this.server = server;
        this.market = server.market;
    }

    @Override
    public void handle(Conn c, String name, int id, byte[] body) throws Exception {
        switch (name) {
            case "Ins/ReqQryInsInfo" -> {
                List<RspInsInfo> list = new ArrayList<>();
                server.institutions().forEach(i -> list.add(Frames.as(i, RspInsInfo.getDefaultInstance())));
                c.stream(id, list, RspInsInfo.getDefaultInstance());
            }
            case "Market/ReqQryExchange" -> {
                List<RspMarketExchange> list = new ArrayList<>();
                for (Data.Exchange e : server.data.exchanges) {
                    list.add(RspMarketExchange.newBuilder().setExchangeNo(e.exchangeNo).setExchangeName(e.exchangeName).build());
                }
                c.stream(id, list, RspMarketExchange.getDefaultInstance());
            }
            case "Market/ReqQryCommodity" -> {
                String exchangeNo = ReqQryCommodity.parseFrom(body).getExchangeNo();
                List<RspMarketCommodity> list = new ArrayList<>();
                for (Data.Commodity m : server.data.commodities) {
                    if (exchangeNo.isEmpty() || exchangeNo.equals(m.exchangeNo)) {
                        list.add(RspMarketCommodity.newBuilder().setExchangeNo(m.exchangeNo).setCommodityNo(m.commodityNo)
                                .setCommodityName(m.commodityName).setCommodityType(MLCommodityType.ML_COMMODITY_TYPE_FUTURES)
                                .setMarketDot(m.marketDot).setCommodityTickSize(m.commodityTickSize).setContractSize(m.contractSize).build());
                    }
                }
                c.stream(id, list, RspMarketCommodity.getDefaultInstance());
            }
            case "Market/ReqQryContract" -> {
                ReqQryContract r = ReqQryContract.parseFrom(body);
                List<RspMarketContract> list = new ArrayList<>();
                for (Market.Quote q : market.quotes()) {
                    Data.Contract k = q.contract;
                    if ((r.getExchangeNo().isEmpty() || r.getExchangeNo().equals(k.exchangeNo))
                            && (r.getCommodityNo().isEmpty() || r.getCommodityNo().equals(k.commodityNo))) {
                        SendMarketRespose s = market.snapshot(q);
                        list.add(RspMarketContract.newBuilder().setExchangeNo(k.exchangeNo).setCommodityNo(k.commodityNo)
                                .setContractNo(k.contractNo).setContractName(k.contractName)
                                // Every contract is a real month; none is a primary-serial (主连) contract, which the app keeps out of searches.
                                .setCommodityType(MLCommodityType.ML_COMMODITY_TYPE_FUTURES).setIsPrimary(k.isPrimary)
                                .setIsPrimarySerial(false).setAllowTradeTime(k.allowTradeTime)
                                .setInsideOrOutsideFlag(k.insideOrOutsideFlag).setMarketDot(q.commodity.marketDot)
                                .setCommodityTickSize(q.tick()).setLastPrice(s.getLastPrice())
                                .setPreSettlementPrice(s.getPreSettlementPrice()).setOpenInterest(s.getOpenInterest())
                                .setTotalVolume(s.getTotalVolume()).build());
                    }
                }
                c.stream(id, list, RspMarketContract.getDefaultInstance());
            }
            case "Market/ReqAddMarket" -> {
                ReqAddMarket r = ReqAddMarket.parseFrom(body);
                Market.Quote q = market.quote(r.getExchangeNo(), r.getCommodityNo(), r.getContractNo());
                AddMarketResponse ack = AddMarketResponse.newBuilder().setExchangeNo(r.getExchangeNo())
                        .setCommodityNo(r.getCommodityNo()).setContractNo(r.getContractNo()).build();
                if (q == null) {
                    c.send(Frames.with(ack, Frames.error(id, 2001, "合约不存在")), id);
                    return;
                }
                c.subscriptions.add(q.key);
                c.reply(id, ack, false);
                c.reply(id, ack, true);
                c.send(market.snapshot(q), 0);
            }
            case "Market/ReqRemoveMarket" -> {
                ReqRemoveMarket r = ReqRemoveMarket.parseFrom(body);
                Market.Quote q = market.quote(r.getExchangeNo(), r.getCommodityNo(), r.getContractNo());
                if (q != null) {
                    c.subscriptions.remove(q.key);
                }
            }
            default -> System.err.println("[standin] market port: unknown route " + name);
        }
    }

    @Override
    public void opened(Conn conn) {
        conns.add(conn);
    }

    @Override
    public void closed(Conn conn) {
        conns.remove(conn);
    }

    /** Pushes the contract's quote to every connection subscribed to it. */
    void onTick(Market.Quote q) {
        SendMarketRespose snapshot = null;
        for (Conn c : conns) {
            if (c.subscriptions.contains(q.key)) {
                if (snapshot == null) {
                    snapshot = market.snapshot(q);
                }
                c.send(snapshot, 0);
            }
        }
    }

    void broadcastLast(Message message) {
        for (Conn c : conns) {
            c.send(Frames.with(message, Frames.info(0, true)), 0);
        }
    }
}
