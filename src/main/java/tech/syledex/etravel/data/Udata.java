/*
 * A plain mutable record of one account's profile: an id, creator and updater audit fields with
 * dates, contact and billing details, two state strings, two money amounts, a points count and a
 * Branch. Every field is private with one getter and one setter, and no accessor validates,
 * converts or defaults anything, so a getter returns exactly the value or reference last passed to
 * its setter. Unset strings and objects read as null, and unset numbers read as zero. UserInfo
 * wraps one instance of this class.
 */
package tech.syledex.etravel.data;

public class Udata {

    private String id;
    /**
     * The field name starts with a capital letter, but its accessors are getCreateByObject and
     * setCreateByObject; code that binds by field name rather than by accessor sees the
     * capitalised spelling. The same holds for UpdateByObject.
     */
    private LoginLog CreateByObject;
    /**
     * Dates are kept as strings in whatever form they were set, and nothing here parses or checks
     * them, so comparing two dates compares only their text.
     */
    private String createDate;
    private LoginLog UpdateByObject;
    private String updateDate;
    private String name;
    /**
     * Stored and returned as the exact string given to setPassword; this class applies no change
     * to it.
     */
    private String password;
    private String company;
    private String phone;
    private String mrail;
    /**
     * getBranch hands back the same Branch reference that was set, so changes made through that
     * object show in this record too.
     */
    private Branch branch;
    /**
     * Both states are free-form strings; this class keeps no set of allowed values and leaves them
     * null until set.
     */
    private String audState;
    private String frdState;
    /**
     * Money amounts are float and start at 0.0; a float holds about seven significant digits, so a
     * value like 0.1 is not stored exactly and sums of such values can drift.
     */
    private float balance;
    private float cashPle;
    private String regDate;
    private String cerDate;
    /**
     * These string fields carry no format rules here; each getter returns what its setter
     * received, null by default.
     */
    private String blf;
    private String blr;
    private String icaf;
    private String icar;
    private String diaf;
    private String diac;
    /**
     * Client type is a plain string with no fixed set of values enforced by this class.
     */
    private String clienType;
    private String billhead;
    private String taxpayernum;
    private String recipients;
    private String rephone;
    private String address;
    private String postalcode;
    /**
     * A primitive int, so an unset count reads as 0 rather than null, unlike the string fields.
     */
    private int integral;
    private String mail;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public LoginLog getCreateByObject() {
        return CreateByObject;
    }

    public void setCreateByObject(LoginLog createByObject) {
        CreateByObject = createByObject;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public LoginLog getUpdateByObject() {
        return UpdateByObject;
    }

    public void setUpdateByObject(LoginLog updateByObject) {
        UpdateByObject = updateByObject;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getMrail() {
        return mrail;
    }

    public void setMrail(String mrail) {
        this.mrail = mrail;
    }

    public String getAudState() {
        return audState;
    }

    public void setAudState(String audState) {
        this.audState = audState;
    }

    public String getFrdState() {
        return frdState;
    }

    public void setFrdState(String frdState) {
        this.frdState = frdState;
    }

    public float getBalance() {
        return balance;
    }

    public void setBalance(float balance) {
        this.balance = balance;
    }

    public float getCashPle() {
        return cashPle;
    }

    public void setCashPle(float cashPle) {
        this.cashPle = cashPle;
    }

    public String getRegDate() {
        return regDate;
    }

    public void setRegDate(String regDate) {
        this.regDate = regDate;
    }

    public String getCerDate() {
        return cerDate;
    }

    public void setCerDate(String cerDate) {
        this.cerDate = cerDate;
    }

    public String getBlf() {
        return blf;
    }

    public void setBlf(String blf) {
        this.blf = blf;
    }

    public String getBlr() {
        return blr;
    }

    public void setBlr(String blr) {
        this.blr = blr;
    }

    public String getIcaf() {
        return icaf;
    }

    public void setIcaf(String icaf) {
        this.icaf = icaf;
    }

    public String getIcar() {
        return icar;
    }

    public void setIcar(String icar) {
        this.icar = icar;
    }

    public String getDiaf() {
        return diaf;
    }

    public void setDiaf(String diaf) {
        this.diaf = diaf;
    }

    public String getDiac() {
        return diac;
    }

    public void setDiac(String diac) {
        this.diac = diac;
    }

    public String getClienType() {
        return clienType;
    }

    public void setClienType(String clienType) {
        this.clienType = clienType;
    }

    public String getBillhead() {
        return billhead;
    }

    public void setBillhead(String billhead) {
        this.billhead = billhead;
    }

    public String getTaxpayernum() {
        return taxpayernum;
    }

    public void setTaxpayernum(String taxpayernum) {
        this.taxpayernum = taxpayernum;
    }

    public String getRecipients() {
        return recipients;
    }

    public void setRecipients(String recipients) {
        this.recipients = recipients;
    }

    public String getRephone() {
        return rephone;
    }

    public void setRephone(String rephone) {
        this.rephone = rephone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPostalcode() {
        return postalcode;
    }

    public void setPostalcode(String postalcode) {
        this.postalcode = postalcode;
    }

    public int getIntegral() {
        return integral;
    }

    public void setIntegral(int integral) {
        this.integral = integral;
    }

    public Branch getBranch() {
        return branch;
    }

    public void setBranch(Branch branch) {
        this.branch = branch;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }
}
