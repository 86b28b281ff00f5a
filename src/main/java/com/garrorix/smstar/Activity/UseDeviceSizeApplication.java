package com.garrorix.smstar.Activity;

import android.app.Application;

import com.garrorix.smstar.Bean.ConfigBean;
import com.garrorix.smstar.Bean.ProxyConfigIpBean;
import com.garrorix.smstar.Bean.UserInfoBean;
import com.google.gson.Gson;

import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import api.TradeApi;
import app.chart.color.AppSettings;
import app.ui.dialog.AppConfig;
import app.ui.dialog.MarketCache;
import app.ui.dialog.SessionManager;
import app.ui.dialog.SharedPrefs;
import app.util.BackgroundExecutor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Starts the connection to the trading server: the server's configuration over HTTP (the
 * "server" status) and the market and trade channels (the "socket" and "trade" statuses).
 * Each status is 0 while pending, 1 when up and -1 when it failed.
 */
public class UseDeviceSizeApplication extends Application {

    private volatile int serverStatus;
    private volatile ConfigBean configBean;
    private Proxy proxy;
    private UserInfoBean userInfo;
    private String authCode;

    @Override
    public void onCreate() {
        super.onCreate();
        SharedPrefs.init(this);
        MarketCache.getInstance().init(this);
        TradeApi.setLogContext(this);
        authCode = (String) SharedPrefs.get("authCode", AppSettings.getDefaultAuthCode());
        // The login screen's auth-code check expects a saved code; a fresh install saves the default.
        SharedPrefs.put("authCode", authCode);
        SessionManager.getInstance().getTradeSession().setAuthCode(authCode);
        loadServerConfig();
    }

    /** Fetches the server's configuration; the channels open when first asked for. */
    private void loadServerConfig() {
        serverStatus = 0;
        final Proxy current = proxy;
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                OkHttpClient.Builder client = new OkHttpClient.Builder();
                if (current != null) {
                    client.proxy(current);
                }
                Request request = new Request.Builder().url(AppConfig.getServerUrl(UseDeviceSizeApplication.this) + "/api/config").build();
                try (Response response = client.build().newCall(request).execute()) {
                    if (!response.isSuccessful()) {
                        throw new java.io.IOException("HTTP " + response.code());
                    }
                    ConfigBean config = new Gson().fromJson(response.body().string(), ConfigBean.class);
                    configBean = config;
                    MarketCache.getInstance().setServerConfig(config.getServerConfig());
                    serverStatus = 1;
                } catch (Exception e) {
                    serverStatus = -1;
                }
            }
        });
    }

    public int getServerStatus() {
        return serverStatus;
    }

    public int getSocketStatus() {
        return SessionManager.getInstance().getMarketSession().getStatus();
    }

    public int getTradeStatus() {
        return SessionManager.getInstance().getTradeSession().getStatus();
    }

    /** -1 while the server runs in offline mode (the flag SplashActivity saved), else 1. */
    public int getServerMode() {
        return (Boolean) SharedPrefs.get("serverIsOfflineModle", false) ? -1 : 1;
    }

    public ConfigBean getConfigBean() {
        return configBean;
    }

    /** The proxies the server offers; empty until its configuration arrived. */
    public List<ProxyConfigIpBean> getProxyConfigList() {
        ConfigBean config = configBean;
        return config == null || config.getProxyConfigs() == null ? new ArrayList<ProxyConfigIpBean>() : config.getProxyConfigs();
    }

    /** Saves the server's address and connects everything to it. */
    public void setServerIp(String ip) {
        SharedPrefs.put("ServerIp", ip);
        reconnect();
    }

    /** Routes the connections through a SOCKS proxy, with its user and password when given. */
    public void setProxyConfig(final ProxyConfigIpBean config) {
        proxy = new Proxy(Proxy.Type.SOCKS, InetSocketAddress.createUnresolved(config.getHostIp(), config.getHostPort()));
        Authenticator.setDefault(new Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(config.getUser(), String.valueOf(config.getPassword()).toCharArray());
            }
        });
        reconnect();
    }

    public void clearProxyConfig() {
        proxy = null;
        Authenticator.setDefault(null);
    }

    private void reconnect() {
        SessionManager.getInstance().reconnect(AppSettings.getHost(), proxy);
        loadServerConfig();
    }

    /** [host, port] of the "trade", "market" or (any other type) history channel. */
    public List<String> getServerAddress(String type) {
        int port = "trade".equals(type) ? AppSettings.getTradePort()
                : "market".equals(type) ? AppSettings.getMarketPort() : AppSettings.getHistoryPort();
        return Arrays.asList(AppSettings.getHost(), String.valueOf(port));
    }

    public TradeApi getTradeApi() {
        return SessionManager.getInstance().getTradeSession();
    }

    /** The market channel, which carries the quote subscriptions. */
    public TradeApi getSubscribeClient() {
        return SessionManager.getInstance().getMarketSession();
    }

    /** The signed-in user's record; no part of the app fills it yet, so server switching stays off. */
    public UserInfoBean getUserInfo() {
        return userInfo;
    }

    /** The institution the next login is for; not saved until that login succeeds. */
    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public void onAuthCodeChanged() {
        SessionManager.getInstance().getTradeSession().setAuthCode(authCode);
    }
}
