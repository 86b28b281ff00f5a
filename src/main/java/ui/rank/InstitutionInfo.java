/*
 * Plain serializable holder of one institution's name, codes, group, test flag and user-management
 * API and URL, filled through setters and read back after Java serialization; RankItem subclasses
 * it to add an index letter.
 */
package ui.rank;

import java.io.Serializable;

/**
 * An institution (broker) the user logs in under. Travels as the Intent extra "result" from the
 * institution picker back to LoginActivity.
 */
public class InstitutionInfo implements Serializable {

    /**
     * Fixed so that an instance serialized with these fields can still be read back; RankItem
     * declares its own value for its added field.
     */
    private static final long serialVersionUID = 1L;

    private String name;
    private String authCode;
    private String insCode;
    private String groupName;
    /**
     * Stays false when never set.
     */
    private boolean testIns;
    private String insUserMgrApi;
    private String insUserMgrUrl;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public String getInsCode() {
        return insCode;
    }

    public void setInsCode(String insCode) {
        this.insCode = insCode;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setTestIns(boolean testIns) {
        this.testIns = testIns;
    }

    public void setInsUserMgrApi(String insUserMgrApi) {
        this.insUserMgrApi = insUserMgrApi;
    }

    public String getInsUserMgrUrl() {
        return insUserMgrUrl;
    }

    public void setInsUserMgrUrl(String insUserMgrUrl) {
        this.insUserMgrUrl = insUserMgrUrl;
    }
}
