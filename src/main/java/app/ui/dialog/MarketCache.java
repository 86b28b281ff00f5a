package app.ui.dialog;

import android.content.Context;

import com.garrorix.smstar.Bean.Commoditybean;
import com.garrorix.smstar.Bean.Commoditybeans;
import com.garrorix.smstar.Bean.ContractLoadProgressBean;
import com.garrorix.smstar.Bean.RunningLogBean;
import com.garrorix.smstar.Bean.ServerConfigBean;
import com.garrorix.smstar.Bean.TraderLogBean;
import com.garrorix.smstar.Bean.UserInfoBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import ML.Models.Trade.RspCurrencyOuterClass;
import app.chart.color.AppSettings;
import marketfront.api.Models.RspInsInfoOuterClass;
import marketfront.api.Models.RspMarketCommodityOuterClass;
import marketfront.api.Models.RspMarketContractOuterClass;
import marketfront.api.Models.RspMarketExchangeOuterClass;
import ui.rank.InstitutionInfo;

/**
 * What the app keeps between screens and between runs: the server's configuration, the
 * institutions, the saved users of each institution, the base data, the currency rates, the
 * per-commodity order settings, named lists (price warnings, indicators, …), the logs and the
 * drawn analysis lines. Everything saved is written with Java serialization to files under the
 * app's files folder (or under the folder a caller names); instances made with new share the
 * files of the one from getInstance.
 */
public class MarketCache {

    private static final String USER_LIST = "user_list";
    private static final String INS_INFO_LIST = "ins_info_list";
    private static final String CURRENCY_LIST = "currencyexchange";
    /** The user's settings file, which ClearnActivity deletes as "user settings". */
    private static final String USER_SETTINGS = "bean";
    private static final String ORDER_SETTINGS = "order";
    private static final String STOP_SETTINGS = "stop";
    /** The day folders ActivityLogger and EventLogger append to. */
    private static final String RUNNING_LOG_DIR = "runninglog";
    private static final String TRADE_LOG_DIR = "tradelog";
    private static final int MAX_ERROR_MESSAGES = 100;

    private static MarketCache instance;
    private static Context context;

    private ServerConfigBean serverConfig;
    private final ContractLoadProgressBean contractLoadProgress = new ContractLoadProgressBean();
    private List<RspMarketExchangeOuterClass.RspMarketExchange> exchanges = new ArrayList<>();
    private ArrayList<RspMarketCommodityOuterClass.RspMarketCommodity> commodities = new ArrayList<>();
    private ArrayList<RspMarketContractOuterClass.RspMarketContract> contracts = new ArrayList<>();
    private List<RspCurrencyOuterClass.RspCurrency> currencies;
    private final ArrayList<String> errorMessages = new ArrayList<>();

    public static synchronized MarketCache getInstance() {
        if (instance == null) {
            instance = new MarketCache();
        }
        return instance;
    }

    public void init(Context context) {
        MarketCache.context = context.getApplicationContext();
    }

    /** Forgets the base data, the currency rates and the error messages held in memory; files stay. */
    public synchronized void clear() {
        exchanges = new ArrayList<>();
        commodities = new ArrayList<>();
        contracts = new ArrayList<>();
        currencies = null;
        errorMessages.clear();
    }

    public ServerConfigBean getServerConfig() {
        return serverConfig;
    }

    public void setServerConfig(ServerConfigBean serverConfig) {
        this.serverConfig = serverConfig;
    }

    public ContractLoadProgressBean getContractLoadProgress() {
        return contractLoadProgress;
    }

    /** Folder under the files folder that holds the cached base data. */
    public String getCacheDirName() {
        return "market_cache";
    }

    public synchronized void setBaseData(List<RspMarketExchangeOuterClass.RspMarketExchange> exchanges,
                                         ArrayList<RspMarketCommodityOuterClass.RspMarketCommodity> commodities,
                                         List<RspMarketContractOuterClass.RspMarketContract> contracts) {
        this.exchanges = exchanges;
        this.commodities = commodities;
        this.contracts = new ArrayList<>(contracts);
    }

    public synchronized List<RspMarketExchangeOuterClass.RspMarketExchange> getExchanges() {
        return exchanges;
    }

    public synchronized ArrayList<RspMarketCommodityOuterClass.RspMarketCommodity> getCommodities() {
        return commodities;
    }

    public synchronized ArrayList<RspMarketContractOuterClass.RspMarketContract> getContracts() {
        return contracts;
    }

    /** The currency rates last saved, or null when none ever were. */
    public synchronized List<RspCurrencyOuterClass.RspCurrency> getCurrencies() {
        if (currencies == null) {
            currencies = readFile(CURRENCY_LIST);
        }
        return currencies;
    }

    public synchronized void setCurrencyList(ArrayList<RspCurrencyOuterClass.RspCurrency> currencyList) {
        currencies = currencyList;
        writeFile(CURRENCY_LIST, currencyList);
    }

    /** Error messages the servers replied with in this run, oldest first. */
    public synchronized ArrayList<String> getErrorMessages() {
        return new ArrayList<>(errorMessages);
    }

    public synchronized void addErrorMessage(String message) {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        errorMessages.add(time + " " + message);
        if (errorMessages.size() > MAX_ERROR_MESSAGES) {
            errorMessages.remove(0);
        }
    }

    /**
     * The over-price points and default lots of every commodity: the saved ones, and the app
     * defaults for the commodities of the base data not saved yet.
     */
    public synchronized List<Commoditybean> getCommoditybeanList() {
        List<Commoditybean> beans = readSettings(ORDER_SETTINGS);
        Map<String, Commoditybean> saved = new HashMap<>();
        for (Commoditybean bean : beans) {
            saved.put(bean.getExchangeno() + "," + bean.getCommodityno(), bean);
        }
        for (RspMarketCommodityOuterClass.RspMarketCommodity commodity : commodities) {
            if (!saved.containsKey(commodity.getExchangeNo() + "," + commodity.getCommodityNo())) {
                Commoditybean bean = new Commoditybean();
                describe(bean, commodity);
                bean.setSuperprice(AppSettings.getDefaultSuperPrice());
                bean.setVolume(AppSettings.getDefaultLots());
                beans.add(bean);
            }
        }
        return beans;
    }

    public synchronized void saveCommodityBeans(List<Commoditybean> beans) {
        writeSettings(ORDER_SETTINGS, beans);
    }

    /** The stop-loss/stop-profit points of every commodity: the saved ones, and 0 (no stop) for the others. */
    public synchronized List<Commoditybeans> getCommoditybeansList() {
        List<Commoditybeans> beans = readSettings(STOP_SETTINGS);
        Map<String, Commoditybeans> saved = new HashMap<>();
        for (Commoditybeans bean : beans) {
            saved.put(bean.getExchangeno() + "," + bean.getCommodityno(), bean);
        }
        for (RspMarketCommodityOuterClass.RspMarketCommodity commodity : commodities) {
            if (!saved.containsKey(commodity.getExchangeNo() + "," + commodity.getCommodityNo())) {
                Commoditybeans bean = new Commoditybeans();
                describe(bean, commodity);
                bean.setCommodityTickSize(commodity.getCommodityTickSize());
                beans.add(bean);
            }
        }
        return beans;
    }

    public synchronized void setCommodityBeans(List<Commoditybeans> beans) {
        writeSettings(STOP_SETTINGS, beans);
    }

    private static void describe(Commoditybean bean, RspMarketCommodityOuterClass.RspMarketCommodity commodity) {
        bean.setExchangeno(commodity.getExchangeNo());
        bean.setCommodityno(commodity.getCommodityNo());
        bean.setCommodityname(commodity.getCommodityName());
        bean.setPrice((float) commodity.getCommodityTickSize());
    }

    // Both kinds of commodity settings live in the one user-settings file.
    private <T> List<T> readSettings(String part) {
        HashMap<String, ArrayList<T>> settings = readFile(USER_SETTINGS);
        ArrayList<T> beans = settings == null ? null : settings.get(part);
        return beans == null ? new ArrayList<T>() : beans;
    }

    private void writeSettings(String part, List<?> beans) {
        HashMap<String, ArrayList<?>> settings = readFile(USER_SETTINGS);
        if (settings == null) {
            settings = new HashMap<>();
        }
        settings.put(part, new ArrayList<>(beans));
        writeFile(USER_SETTINGS, settings);
    }

    /** A list saved under a name (e.g. "PriceWarning"), or null when there is none. */
    public <T> List<T> getList(String key) {
        return readFile(key);
    }

    public void putList(String key, List<?> list) {
        writeFile(key, new ArrayList<>(list));
    }

    public void saveList(String key, List<?> list) {
        putList(key, list);
    }

    public void saveInsInfoList(ArrayList<RspInsInfoOuterClass.RspInsInfo> insInfos) {
        writeFile(INS_INFO_LIST, new ArrayList<>(insInfos));
    }

    /** The institution of the saved auth code, from the last institution list; null if none. */
    public InstitutionInfo getSavedInstitution() {
        String authCode = (String) SharedPrefs.get("authCode", "");
        List<RspInsInfoOuterClass.RspInsInfo> insInfos = readFile(INS_INFO_LIST);
        if (insInfos == null || authCode.isEmpty()) {
            return null;
        }
        for (RspInsInfoOuterClass.RspInsInfo insInfo : insInfos) {
            if (authCode.equals(insInfo.getAuthCode())) {
                InstitutionInfo info = new InstitutionInfo();
                info.setName(insInfo.getName());
                info.setAuthCode(insInfo.getAuthCode());
                info.setInsCode(insInfo.getInsCode());
                return info;
            }
        }
        return null;
    }

    /** Saved users are kept per institution: the key is the saved institution's name. */
    public String getUserListKey() {
        InstitutionInfo info = getSavedInstitution();
        return info == null ? "" : info.getName();
    }

    /** The saved users of the institution with the given name, most recent first. */
    public List<UserInfoBean> getUserList(String groupName) {
        List<UserInfoBean> users = new ArrayList<>();
        List<UserInfoBean> all = readFile(USER_LIST);
        if (all != null) {
            for (UserInfoBean user : all) {
                if (groupName.isEmpty() || groupName.equals(user.getGroupName())) {
                    users.add(user);
                }
            }
        }
        return users;
    }

    public List<UserInfoBean> getGroupUserList() {
        return getUserList(getUserListKey());
    }

    /** True when the given users were saved under another institution than the saved one. */
    public boolean isInstitutionChanged(List<UserInfoBean> users) {
        String key = getUserListKey();
        return !key.isEmpty() && !key.equals(users.get(0).getGroupName());
    }

    /** Puts the user first among the saved users, replacing an earlier entry of the same name and group. */
    public void saveUser(List<UserInfoBean> users, UserInfoBean user) {
        List<UserInfoBean> all = readFile(USER_LIST);
        ArrayList<UserInfoBean> saved = new ArrayList<>();
        saved.add(user);
        if (all != null) {
            for (UserInfoBean old : all) {
                if (!(old.getUserName().equals(user.getUserName()) && String.valueOf(old.getGroupName()).equals(user.getGroupName()))) {
                    saved.add(old);
                }
            }
        }
        writeFile(USER_LIST, saved);
    }

    public UserInfoBean findUser(String userName, List<UserInfoBean> users) {
        if (users != null) {
            for (UserInfoBean user : users) {
                if (user.getUserName().equals(userName)) {
                    return user;
                }
            }
        }
        return null;
    }

    /** Adds a log line to the list of its day (files LOG_DIR/yyyyMMdd). */
    public synchronized void appendLog(String logDir, Serializable line) {
        String name = logDir + "/" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        ArrayList<Serializable> lines = readFile(name);
        if (lines == null) {
            lines = new ArrayList<>();
        }
        lines.add(line);
        writeFile(name, lines);
    }

    /** The days (yyyyMMdd numbers) that have log lines, newest first. */
    public synchronized Long[] getLogDates(String logDir) {
        String[] names = new File(context.getFilesDir(), logDir).list();
        List<Long> dates = new ArrayList<>();
        if (names != null) {
            for (String name : names) {
                dates.add(Long.parseLong(name));
            }
        }
        Collections.sort(dates, Collections.<Long>reverseOrder());
        return dates.toArray(new Long[0]);
    }

    /** The running-log lines of a day (yyyyMMdd). */
    public List<RunningLogBean> getRunningLogs(String day) {
        return readFile(RUNNING_LOG_DIR + "/" + day);
    }

    /** The trade-log lines of a day (yyyyMMdd). */
    public List<TraderLogBean> getTraderLogs(String day) {
        return readFile(TRADE_LOG_DIR + "/" + day);
    }

    /** Every day's trade-log lines, keyed by the day as "yyyy-MM-dd". */
    public synchronized Map<String, List<TraderLogBean>> getTraderLogs() {
        Map<String, List<TraderLogBean>> logs = new HashMap<>();
        for (Long day : getLogDates(TRADE_LOG_DIR)) {
            try {
                Date date = new SimpleDateFormat("yyyyMMdd", Locale.US).parse(String.valueOf(day));
                logs.put(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date), getTraderLogs(String.valueOf(day)));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return logs;
    }

    /** Saves each day's trade-log lines (days keyed "yyyy-MM-dd"). */
    public synchronized void setTraderLogs(Map<String, List<TraderLogBean>> logs) {
        for (Map.Entry<String, List<TraderLogBean>> entry : logs.entrySet()) {
            try {
                Date date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(entry.getKey());
                writeFile(TRADE_LOG_DIR + "/" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(date),
                        new ArrayList<>(entry.getValue()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /** The object saved in a file of a folder (absolute path), or null. */
    public <T> T readObject(String dir, String name) {
        return read(new File(dir, name));
    }

    /** The list saved in a file of a folder (absolute path), e.g. a chart's analysis lines; null when none. */
    @SuppressWarnings("rawtypes")
    public List readList(String dir, String name) {
        return read(new File(dir, name));
    }

    public void saveObject(String dir, String name, Serializable value) {
        write(new File(dir, name), value);
    }

    public void saveList(String dir, String name, List<?> list) {
        write(new File(dir, name), new ArrayList<>(list));
    }

    /** The object saved under a name in the files folder, or null. */
    public <T> T readFile(String name) {
        return read(new File(context.getFilesDir(), name));
    }

    public void writeFile(String name, Serializable value) {
        write(new File(context.getFilesDir(), name), value);
    }

    @SuppressWarnings("unchecked")
    private static <T> T read(File file) {
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return (T) in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void write(File file, Serializable value) {
        file.getParentFile().mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
