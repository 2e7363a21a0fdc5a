/*
 * Holds one record that links a customer, a car and an order with amounts, a score and several
 * state strings, all mapped by Gson. Every field has @Expose and a @SerializedName matching its
 * name, so an expose-only Gson instance still covers them all. The fields whose keys look like ids
 * hold whole nested objects, so one payload can carry a Udata, a Car and an Order, and that Order
 * can nest another Car. The accessors only read and write the fields.
 */
package tech.syledex.etravel.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Delr {
    /**
     * Boxed Double, so a missing key leaves null, and unboxing it into a double throws
     * NullPointerException.
     */
    @Expose
    @SerializedName("money")
    private Double money;
    @Expose
    @SerializedName("cov")
    private String cov;
    /**
     * Despite the id-style key, the value is decoded as a full Udata object; a plain string here
     * makes Gson throw JsonSyntaxException.
     */
    @Expose
    @SerializedName("customerid")
    private Udata customerid;
    @Expose
    @SerializedName("delrType")
    private String delrType;
    @Expose
    @SerializedName("id")
    private String id;
    /**
     * Boxed Integer, null when absent; for example, a payload without score yields null here, not
     * 0.
     */
    @Expose
    @SerializedName("score")
    private Integer score;
    /**
     * Holds a full Car, including its Branch and CarCategory when the server sends them.
     */
    @Expose
    @SerializedName("carID")
    private Car carID;
    /**
     * The state fields audState, delrState, delrType and disType are raw Strings; no values are
     * checked or mapped here.
     */
    @Expose
    @SerializedName("audState")
    private String audState;
    @Expose
    @SerializedName("delrState")
    private String delrState;
    /**
     * Decoded as a whole Order, which has its own carid, so this record can hold two separate Car
     * instances, even when both describe the same car.
     */
    @Expose
    @SerializedName("orderID")
    private Order orderID;
    @Expose
    @SerializedName("createDate")
    private String createDate;
    @Expose
    @SerializedName("disType")
    private String disType;
    /**
     * Kept as a String apart from createDate and updateDate; nothing here parses or orders these
     * dates.
     */
    @Expose
    @SerializedName("delrDate")
    private String delrDate;
    @Expose
    @SerializedName("createBy")
    private LoginLog createBy;
    @Expose
    @SerializedName("updateBy")
    private LoginLog updateBy;
    @Expose
    @SerializedName("updateDate")
    private String updateDate;

    /**
     * Free text, null when the key is missing.
     */
    @Expose
    @SerializedName("remarks")
    private String remarks;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public LoginLog getCreateBy() {
        return createBy;
    }

    public void setCreateBy(LoginLog createBy) {
        this.createBy = createBy;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public LoginLog getUpdateBy() {
        return updateBy;
    }

    public void setUpdateBy(LoginLog updateBy) {
        this.updateBy = updateBy;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public Order getOrderID() {
        return orderID;
    }

    public void setOrderID(Order orderID) {
        this.orderID = orderID;
    }

    public String getDelrDate() {
        return delrDate;
    }

    public void setDelrDate(String delrDate) {
        this.delrDate = delrDate;
    }

    public Udata getCustomerid() {
        return customerid;
    }

    public void setCustomerid(Udata customerid) {
        this.customerid = customerid;
    }

    public String getDelrType() {
        return delrType;
    }

    public void setDelrType(String delrType) {
        this.delrType = delrType;
    }

    public String getDisType() {
        return disType;
    }

    public void setDisType(String disType) {
        this.disType = disType;
    }

    public Double getMoney() {
        return money;
    }

    public void setMoney(Double money) {
        this.money = money;
    }

    public String getDelrState() {
        return delrState;
    }

    public void setDelrState(String delrState) {
        this.delrState = delrState;
    }

    public Integer getScore() {
        return score;
    }

    public void setScore(Integer score) {
        this.score = score;
    }

    public String getCov() {
        return cov;
    }

    public void setCov(String cov) {
        this.cov = cov;
    }

    public String getAudState() {
        return audState;
    }

    public void setAudState(String audState) {
        this.audState = audState;
    }

    public Car getCarID() {
        return carID;
    }

    public void setCarID(Car carID) {
        this.carID = carID;
    }
}
