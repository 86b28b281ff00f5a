package com.garrorix.smstar.Bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The server's configuration reply (/api/config), held by the Application.
 */
public class ConfigBean {

    @SerializedName("UpdateServerIP")
    private String updateServerIP;

    @SerializedName("ServerConfig")
    private ServerConfigBean serverConfig;

    // Proxies the server offers in front of the sockets.
    @SerializedName("ProxyConfigs")
    private List<ProxyConfigIpBean> proxyConfigs;

    public String getUpdateServerIP() {
        return updateServerIP;
    }

    public ServerConfigBean getServerConfig() {
        return serverConfig;
    }

    public List<ProxyConfigIpBean> getProxyConfigs() {
        return proxyConfigs;
    }
}
