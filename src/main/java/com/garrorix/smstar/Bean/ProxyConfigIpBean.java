/*
 * Gson maps the five JSON keys onto these fields. When several proxies are available, their
 * priority texts are parsed to pick the highest. Only priority has no setter, so it comes from the
 * JSON alone.
 */
package com.garrorix.smstar.Bean;

import com.google.gson.annotations.SerializedName;

/**
 * A proxy in front of the server sockets. The highest numeric priority wins.
 */
public class ProxyConfigIpBean {

    @SerializedName("HostIp")
    private String hostIp;

    /**
     * An int, so a reply without HostPort leaves it at 0, because Gson keeps the field's default
     * for missing keys.
     */
    @SerializedName("HostPort")
    private int hostPort;

    @SerializedName("User")
    private String user;

    @SerializedName("Password")
    private String password;

    // Numeric text, compared with Integer.parseInt.
    @SerializedName("Priority")
    private String priority;

    public String getHostIp() {
        return hostIp;
    }

    public void setHostIp(String hostIp) {
        this.hostIp = hostIp;
    }

    public int getHostPort() {
        return hostPort;
    }

    public void setHostPort(int hostPort) {
        this.hostPort = hostPort;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Returns the raw text. Ranking must parse it, since string order would place "10" before "9",
     * and a null or non-numeric value makes Integer.parseInt throw NumberFormatException.
     */
    public String getPriority() {
        return priority;
    }
}
