/*
 * Holds a loss assessment header keyed by a numeric ID and registNo, with the same vehicle, party
 * and total fields as MobileLossMainDto. Every String setter trims its argument and keeps null as
 * null, so stored text never has leading or trailing whitespace; the Integer, Double and Date
 * setters store values as given. It is not Serializable, unlike MobileLossMainDto.
 */
package com.talrivel.survey.b.android.renrato.model;

import java.util.Date;

public class PrpmLossMain {
    private Integer ID;

    private String registNo;

    private String lossID;

    private String insurantName;

    private String licenseNo;

    private String frameNo;

    private String driverName;

    private Date damageDate;

    private String lossLicenseNo;

    private Integer ifObject;

    private Double lossAmountTotal;

    private String lossAmountTotalStr;

    private Double fitSumAmount;

    private String fitSumAmountStr;

    private Double repairSumAmount;

    private String repairSumAmountStr;

    private Double accessorySumAmount;

    private String accessorySumAmountStr;

    public Integer getID() {
        return ID;
    }

    /**
     * The parameter shares the field's name, so this.ID is needed; a bare ID = ID would assign the
     * parameter to itself.
     */
    public void setID(Integer ID) {
        this.ID = ID;
    }

    public String getRegistNo() {
        return registNo;
    }

    public void setRegistNo(String registNo) {
        // Trimming turns "  R001 " into "R001" and a blank "   " into an empty string, not null;
        // only a null argument stores null.
        this.registNo = registNo == null ? null : registNo.trim();
    }

    public String getLossID() {
        return lossID;
    }

    public void setLossID(String lossID) {
        this.lossID = lossID == null ? null : lossID.trim();
    }

    public String getInsurantName() {
        return insurantName;
    }

    public void setInsurantName(String insurantName) {
        this.insurantName = insurantName == null ? null : insurantName.trim();
    }

    public String getLicenseNo() {
        return licenseNo;
    }

    public void setLicenseNo(String licenseNo) {
        // Trimming here means licence numbers compared after storage do not differ only by
        // surrounding spaces.
        this.licenseNo = licenseNo == null ? null : licenseNo.trim();
    }

    public String getFrameNo() {
        return frameNo;
    }

    public void setFrameNo(String frameNo) {
        this.frameNo = frameNo == null ? null : frameNo.trim();
    }

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName == null ? null : driverName.trim();
    }

    public Date getDamageDate() {
        return damageDate;
    }

    public void setDamageDate(Date damageDate) {
        // Stores the caller's Date object itself, so later changes to that object alter the stored
        // date.
        this.damageDate = damageDate;
    }

    public String getLossLicenseNo() {
        return lossLicenseNo;
    }

    public void setLossLicenseNo(String lossLicenseNo) {
        this.lossLicenseNo = lossLicenseNo == null ? null : lossLicenseNo.trim();
    }

    public Integer getIfObject() {
        return ifObject;
    }

    public void setIfObject(Integer ifObject) {
        // Boxed Integer stored untrimmed and unchecked, null until set.
        this.ifObject = ifObject;
    }

    public Double getLossAmountTotal() {
        return lossAmountTotal;
    }

    public void setLossAmountTotal(Double lossAmountTotal) {
        // The total is not derived from the three sum fields; with sums 100.0, 50.0 and 20.0 it
        // stays null until 170.0 is set.
        this.lossAmountTotal = lossAmountTotal;
    }

    public String getLossAmountTotalStr() {
        return lossAmountTotalStr;
    }

    public void setLossAmountTotalStr(String lossAmountTotalStr) {
        // The description is trimmed but not checked against lossAmountTotal, so the two can
        // disagree.
        this.lossAmountTotalStr = lossAmountTotalStr == null ? null : lossAmountTotalStr.trim();
    }

    public Double getFitSumAmount() {
        return fitSumAmount;
    }

    public void setFitSumAmount(Double fitSumAmount) {
        this.fitSumAmount = fitSumAmount;
    }

    public String getFitSumAmountStr() {
        return fitSumAmountStr;
    }

    public void setFitSumAmountStr(String fitSumAmountStr) {
        this.fitSumAmountStr = fitSumAmountStr == null ? null : fitSumAmountStr.trim();
    }

    public Double getRepairSumAmount() {
        return repairSumAmount;
    }

    public void setRepairSumAmount(Double repairSumAmount) {
        this.repairSumAmount = repairSumAmount;
    }

    public String getRepairSumAmountStr() {
        return repairSumAmountStr;
    }

    public void setRepairSumAmountStr(String repairSumAmountStr) {
        this.repairSumAmountStr = repairSumAmountStr == null ? null : repairSumAmountStr.trim();
    }

    public Double getAccessorySumAmount() {
        return accessorySumAmount;
    }

    public void setAccessorySumAmount(Double accessorySumAmount) {
        // Like the other Double sums, this accepts null and negative values unchanged.
        this.accessorySumAmount = accessorySumAmount;
    }

    public String getAccessorySumAmountStr() {
        return accessorySumAmountStr;
    }

    public void setAccessorySumAmountStr(String accessorySumAmountStr) {
        this.accessorySumAmountStr = accessorySumAmountStr == null ? null : accessorySumAmountStr.trim();
    }
}
