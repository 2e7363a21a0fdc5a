/*
 * Holds one car record as Gson maps it from JSON. Every field carries @Expose and a
 * @SerializedName equal to its own name, so a Gson built with excludeFieldsWithoutExposeAnnotation
 * still reads and writes all of them. Nested Branch, CarCategory and LoginLog values are built by
 * their own classes' field rules. Dates, states and measures arrive as unparsed Strings, and the
 * getters and setters only read and write the fields.
 */
package tech.syledex.etravel.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Car {
    @Expose
    @SerializedName("branch")
    private Branch branch;
    @Expose
    @SerializedName("carColor")
    private String carColor;
    @Expose
    @SerializedName("carEq")
    private String carEq;
    @Expose
    @SerializedName("city")
    private String city;
    /**
     * Kept as the raw String the server sends; nothing here checks it against a fixed set of
     * states.
     */
    @Expose
    @SerializedName("carState")
    private String carState;
    @Expose
    @SerializedName("rtSite")
    private String rtSite;
    @Expose
    @SerializedName("cardesc")
    private String cardesc;
    /**
     * A String rather than a number, so a caller doing arithmetic must parse it and handle null or
     * non-numeric text itself.
     */
    @Expose
    @SerializedName("energy")
    private String energy;
    /**
     * Also a String; parsing it as a number is left to callers, and a missing key leaves null
     * rather than zero.
     */
    @Expose
    @SerializedName("drivingmileage")
    private String drivingmileage;

    @Expose
    @SerializedName("id")
    private String id;
    /**
     * Decoded as a whole CarCategory object, so the JSON value must be an object; Gson throws
     * JsonSyntaxException if it is a bare string.
     */
    @Expose
    @SerializedName("carCategory")
    private CarCategory carCategory;
    @Expose
    @SerializedName("carNum")
    private String carNum;
    /**
     * Typed as LoginLog, so only the creator's id, loginFlag, admin and roleNames are kept; Gson
     * skips any other keys in that object.
     */
    @Expose
    @SerializedName("createBy")
    private LoginLog createBy;
    /**
     * Stored as text in whatever format the server uses; sorting or comparing dates needs parsing
     * first.
     */
    @Expose
    @SerializedName("createDate")
    private String createDate;
    @Expose
    @SerializedName("updateBy")
    private LoginLog updateBy;
    @Expose
    @SerializedName("updateDate")
    private String updateDate;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public CarCategory getCarCategory() {
        return carCategory;
    }

    public void setCarCategory(CarCategory carCategory) {
        this.carCategory = carCategory;
    }

    public String getCarNum() {
        return carNum;
    }

    public void setCarNum(String carNum) {
        this.carNum = carNum;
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

    public String getCarEq() {
        return carEq;
    }

    public void setCarEq(String carEq) {
        this.carEq = carEq;
    }

    public String getCarColor() {
        return carColor;
    }

    public void setCarColor(String carColor) {
        this.carColor = carColor;
    }

    public Branch getBranch() {
        return branch;
    }

    public void setBranch(Branch branch) {
        this.branch = branch;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCarState() {
        return carState;
    }

    public void setCarState(String carState) {
        this.carState = carState;
    }

    public String getRtSite() {
        return rtSite;
    }

    public void setRtSite(String rtSite) {
        this.rtSite = rtSite;
    }


    public String getCardesc() {
        return cardesc;
    }

    public void setCardesc(String cardesc) {
        this.cardesc = cardesc;
    }

    public String getEnergy() {
        return energy;
    }

    public void setEnergy(String energy) {
        this.energy = energy;
    }

    public String getDrivingmileage() {
        return drivingmileage;
    }

    public void setDrivingmileage(String drivingmileage) {
        this.drivingmileage = drivingmileage;
    }
}
