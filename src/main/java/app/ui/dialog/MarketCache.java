package app.ui.dialog;

import android.content.Context;

import com.garrorix.smstar.Bean.ContractLoadProgressBean;
import com.garrorix.smstar.Bean.ServerConfigBean;
import com.garrorix.smstar.Bean.UserInfoBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import marketfront.api.Models.RspInsInfoOuterClass;
import marketfront.api.Models.RspMarketCommodityOuterClass;
import marketfront.api.Models.RspMarketContractOuterClass;
import marketfront.api.Models.RspMarketExchangeOuterClass;
import ui.rank.InstitutionInfo;

/**
 * What the app keeps between screens and between runs: the server's configuration, the
 * institutions, the saved users of each institution and the base data. Lists are written to
 * files under the app's files folder.
 */
public class MarketCache {

    private static final String USER_LIST = "user_list";
    private static final String INS_INFO_LIST = "ins_info_list";

    private static MarketCache instance;

    private Context context;
    private ServerConfigBean serverConfig;
    private final ContractLoadProgressBean contractLoadProgress = new ContractLoadProgressBean();
    private List<RspMarketExchangeOuterClass.RspMarketExchange> exchanges = new ArrayList<>();
    private ArrayList<RspMarketCommodityOuterClass.RspMarketCommodity> commodities = new ArrayList<>();
    private List<RspMarketContractOuterClass.RspMarketContract> contracts = new ArrayList<>();

    public static synchronized MarketCache getInstance() {
        if (instance == null) {
            instance = new MarketCache();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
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
        this.contracts = contracts;
    }

    public synchronized List<RspMarketExchangeOuterClass.RspMarketExchange> getExchanges() {
        return exchanges;
    }

    public synchronized ArrayList<RspMarketCommodityOuterClass.RspMarketCommodity> getCommodities() {
        return commodities;
    }

    public synchronized List<RspMarketContractOuterClass.RspMarketContract> getContracts() {
        return contracts;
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

    @SuppressWarnings("unchecked")
    public <T> T readFile(String name) {
        File file = new File(context.getFilesDir(), name);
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

    public void writeFile(String name, Serializable value) {
        File file = new File(context.getFilesDir(), name);
        file.getParentFile().mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
