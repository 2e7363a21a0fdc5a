/*
 * Plain holder of an account's id, loginFlag, admin flag and role names; Car, Delr and Order use
 * it as the type of their createBy and updateBy values.
 */
package tech.syledex.etravel.data;

public class LoginLog {
    private boolean admin;
    private String id;
    private String loginFlag;
    private String roleNames;

    public String getId() {
        return id;
    }

    public String getLoginFlag() {
        return loginFlag;
    }

    /**
     * Named getAdmin rather than isAdmin; Gson reads fields directly, so this name does not change
     * the JSON key.
     */
    public boolean getAdmin() {
        return admin;
    }

    public String getRoleNames() {
        return roleNames;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLoginFlag(String loginFlag) {
        this.loginFlag = loginFlag;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    public void setRoleNames(String roleNames) {
        this.roleNames = roleNames;
    }
}
