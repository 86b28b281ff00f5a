// Stand-in trading server for local runs and tests (the real server can't be had here): the data file standin.json, read with Gson.
package standin;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.util.*;

/** The demo data; JSON keys are the field names in UpperCamelCase ("UserID", "InsCode", ...). */
final class Data {

    static final Gson GSON = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create();

    long seed;
    int tickMillis = 500, historyDays = 300;
    String updateServerIP = "";
    JsonObject serverConfig = new JsonObject();
    JsonArray proxyConfigs = new JsonArray();
    Map<String, Double> newUserDeposits = new LinkedHashMap<>();
    List<Institution> institutions = new ArrayList<>();
    List<User> users = new ArrayList<>();
    List<Exchange> exchanges = new ArrayList<>();
    List<Commodity> commodities = new ArrayList<>();
    List<Contract> contracts = new ArrayList<>();
    List<Currency> currencies = new ArrayList<>();
    List<Notice> notices = new ArrayList<>();
    List<Item> banks = new ArrayList<>(), provinces = new ArrayList<>();
    Map<String, List<Item>> cities = new LinkedHashMap<>();

    static final class Institution {
        String name, authCode, groupName, insCode, insUserMgrUrl = "/user";
        boolean isTestIns;
    }

    /** A user; the password and the user-centre fields change at run time (under the Accounts lock). */
    static final class User {
        String userID, password, authCode, userName, userAccountNo, phone, bindPhone, realName;
        @SerializedName("IDCardNo")
        String idCardNo;
        double riskRatio; // forced-liquidation risk level in percent (the app divides it by 100)
        boolean needModifyPwd, billConfirmed = true;
        int authResult; // real-name check: 0 none, 1 passed, 2 in review, 3 failed
        Map<String, Double> deposits = new LinkedHashMap<>();
        List<Map<String, String>> bankCards = new ArrayList<>();
    }

    static final class Exchange {
        String exchangeNo, exchangeName;
    }

    static final class Commodity {
        String exchangeNo, commodityNo, commodityName, currencyNo;
        int marketDot;
        double commodityTickSize, contractSize, marginRate, commission, volatility = 0.012; // commission per lot, volatility per day
    }

    static final class Contract {
        String exchangeNo, commodityNo, contractNo, contractName, allowTradeTime;
        boolean isPrimary;
        int insideOrOutsideFlag;
        double basePrice, upperLimitPrice, lowerLimitPrice, openInterest;
    }

    static final class Currency {
        String currencyNo, currencyName;
        double tradeRate;
    }

    static final class Notice {
        String userCode, title, content, createTime;
        int noticeLevel;
        boolean isRead;
    }

    /** A code/name pair of the bank, province and city lists. */
    static final class Item {
        String code, name;
    }

    static Data load() {
        try (InputStream in = StandInServer.class.getResourceAsStream("/standin.json")) {
            if (in == null) throw new IllegalStateException("standin.json is not on the class path (stubs/data)");
            return GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Data.class);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    Commodity commodity(String exchangeNo, String commodityNo) {
        for (Commodity c : commodities) {
            if (c.exchangeNo.equals(exchangeNo) && c.commodityNo.equals(commodityNo)) return c;
        }
        throw new IllegalStateException("no commodity " + exchangeNo + " " + commodityNo);
    }

    Exchange exchange(String exchangeNo) {
        for (Exchange e : exchanges) {
            if (e.exchangeNo.equals(exchangeNo)) return e;
        }
        throw new IllegalStateException("no exchange " + exchangeNo);
    }

    Institution institutionByAuthCode(String authCode) {
        for (Institution i : institutions) {
            if (i.authCode.equals(authCode)) return i;
        }
        return null;
    }
}
