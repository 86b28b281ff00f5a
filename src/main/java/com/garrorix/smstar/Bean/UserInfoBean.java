package com.garrorix.smstar.Bean;

import java.io.Serializable;

/**
 * A saved login: user name, institution group, encrypted password and the remember flag; also
 * the logged-in user's info, whose user type "yundun" allows switching servers.
 */
public class UserInfoBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String userName;
    private String passWord;
    private String groupName;
    private boolean rember;
    private String userType;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    // Holds the encrypted password (AppConfig.encrypt).
    public String getPassWord() {
        return passWord;
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public boolean isRember() {
        return rember;
    }

    public void setRember(boolean rember) {
        this.rember = rember;
    }

    public String getUserType() {
        return userType;
    }
}
