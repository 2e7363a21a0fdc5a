/*
 * Holds one order as Gson maps it from JSON. Every field has @Expose and a @SerializedName equal
 * to its name, so an expose-only Gson instance covers them all. The order nests a full Car, a
 * pickup-side and a return-side Branch, the creator and updater as LoginLog, and a customer of
 * type Id. Amounts mix boxed Float and Double fields, dates are unparsed Strings, and the
 * accessors only read and write the fields.
 */
package tech.syledex.etravel.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Order {
    /**
     * Float, while cost and deduction are Double; mixing them widens to double, and any boxed
     * amount is null when its key is missing.
     */
    @Expose
    @SerializedName("balancepay")
    private Float balancepay;
    /**
     * Decoded as a full Car, which may itself nest a Branch and CarCategory.
     */
    @Expose
    @SerializedName("carid")
    private Car carid;
    @Expose
    @SerializedName("cost")
    private Double cost;
    /**
     * Typed as Id, not Udata as in Delr, so the customer object is read through a different class
     * here.
     */
    @Expose
    @SerializedName("customerid")
    private Id customerid;
    @Expose
    @SerializedName("deduction")
    private Double deduction;
    @Expose
    @SerializedName("id")
    private String id;
    /**
     * Gson builds a separate Branch object here and for gainbranch, so the two are never the same
     * instance even when they describe the same branch.
     */
    @Expose
    @SerializedName("returnbranch")
    private Branch returnbranch;
    @Expose
    @SerializedName("gainbranch")
    private Branch gainbranch;
    @Expose
    @SerializedName("billid")
    private String billid;
    /**
     * The planned startDate and endDate and the truestartdate and trueenddate values are four
     * separate raw Strings; nothing here parses them or checks their order.
     */
    @Expose
    @SerializedName("startDate")
    private String startDate;
    /**
     * Kept as one opaque String; any structure inside it must be parsed by callers.
     */
    @Expose
    @SerializedName("track")
    private String track;
    @Expose
    @SerializedName("trueenddate")
    private String trueenddate;
    @Expose
    @SerializedName("createDate")
    private String createDate;
    @Expose
    @SerializedName("updateDate")
    private String updateDate;
    @Expose
    @SerializedName("orderType")
    private String orderType;
    @Expose
    @SerializedName("area")
    private String area;
    /**
     * Raw state text; no allowed values are enforced here.
     */
    @Expose
    @SerializedName("orderState")
    private String orderState;
    /**
     * Boxed Float like balancepay, so null is possible when the key is absent.
     */
    @Expose
    @SerializedName("alipay")
    private Float alipay;
    @Expose
    @SerializedName("truestartdate")
    private String truestartdate;

    @Expose
    @SerializedName("createBy")
    private LoginLog createBy;
    @Expose
    @SerializedName("updateBy")
    private LoginLog updateBy;
    /**
     * A second identifier alongside id; both are plain Strings and nothing here ties one to the
     * other.
     */
    @Expose
    @SerializedName("oid")
    private String oid;
    @Expose
    @SerializedName("endDate")
    private String endDate;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public Id getCustomerid() {
        return customerid;
    }

    public void setCustomerid(Id customerid) {
        this.customerid = customerid;
    }

    public Car getCarid() {
        return carid;
    }

    public void setCarid(Car carid) {
        this.carid = carid;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getOrderState() {
        return orderState;
    }

    public void setOrderState(String orderState) {
        this.orderState = orderState;
    }

    public Branch getGainbranch() {
        return gainbranch;
    }

    public void setGainbranch(Branch gainbranch) {
        this.gainbranch = gainbranch;
    }

    public Branch getReturnbranch() {
        return returnbranch;
    }

    public void setReturnbranch(Branch returnbranch) {
        this.returnbranch = returnbranch;
    }

    /**
     * Returns the boxed value unchanged, so unboxing it to float throws NullPointerException when
     * the payload had no balancepay.
     */
    public Float getBalancepay() {
        return balancepay;
    }

    public void setBalancepay(Float balancepay) {
        this.balancepay = balancepay;
    }

    public Float getAlipay() {
        return alipay;
    }

    public void setAlipay(Float alipay) {
        this.alipay = alipay;
    }

    public String getTruestartdate() {
        return truestartdate;
    }

    public void setTruestartdate(String truestartdate) {
        this.truestartdate = truestartdate;
    }

    /**
     * Returns a boxed Double that may be null; for example, cost 120.0 with deduction absent gives
     * null from getDeduction, not 0.0.
     */
    public Double getCost() {
        return cost;
    }

    public void setCost(Double cost) {
        this.cost = cost;
    }

    public String getBillid() {
        return billid;
    }

    public void setBillid(String billid) {
        this.billid = billid;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }


    public String getTrueenddate() {
        return trueenddate;
    }

    public void setTrueenddate(String trueenddate) {
        this.trueenddate = trueenddate;
    }

    public LoginLog getCreateBy() {
        return createBy;
    }

    public void setCreateBy(LoginLog createBy) {
        this.createBy = createBy;
    }

    public String getTrack() {
        return track;
    }

    public void setTrack(String track) {
        this.track = track;
    }

    public Double getDeduction() {
        return deduction;
    }

    public void setDeduction(Double deduction) {
        this.deduction = deduction;
    }
}
