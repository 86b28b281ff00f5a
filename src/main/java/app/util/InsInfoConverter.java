/*
 * Copies an institution record from the trade-channel protobuf into the market-API protobuf, field
 * by field.
 */
package app.util;

import marketfront.api.Models.RspInsInfoOuterClass;

/**
 * Turns an institution from the trade channel into the market model the screens list.
 */
public class InsInfoConverter {

    public static RspInsInfoOuterClass.RspInsInfo convert(ML.Models.Trade.RspInsInfoOuterClass.RspInsInfo info) {
        // Only these eight fields are carried over, and any other field of the source is not
        // copied. setBaseInfo passes the trade message's base info straight through.
        return RspInsInfoOuterClass.RspInsInfo.newBuilder()
                .setBaseInfo(info.getBaseInfo())
                .setName(info.getName())
                .setAuthCode(info.getAuthCode())
                .setGroupName(info.getGroupName())
                .setInsCode(info.getInsCode())
                .setIsTestIns(info.getIsTestIns())
                .setInsUserMgrApi(info.getInsUserMgrApi())
                .setInsUserMgrUrl(info.getInsUserMgrUrl())
                .build();
    }
}
