package com.talletia.ngcc.uwc.network;

public class SipServiceData {
    private String vcid;
    private String uid;
    private String sipservers;
    private String stch;
    private String strh;
    private String tel;
    private String snapshotpath;
    private String savesipserver;
    private String u8registtimer;
    private int result = -1;

    /**
     * @return the uid
     */
    public String getUid() {
        return uid;
    }

    /**
     * @param uid the uid to set
     */
    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * @return the sipservers
     */
    public String getSipservers() {
        return sipservers;
    }

    /**
     * @param sipservers the sipservers to set
     */
    public void setSipservers(String sipservers) {
        this.sipservers = sipservers;
    }

    /**
     * @return the stch
     */
    public String getStch() {
        return stch;
    }

    /**
     * @param stch the stch to set
     */
    public void setStch(String stch) {
        this.stch = stch;
    }

    /**
     * @return the strh
     */
    public String getStrh() {
        return strh;
    }

    /**
     * @param strh the strh to set
     */
    public void setStrh(String strh) {
        this.strh = strh;
    }

    /**
     * @return the tel
     */
    public String getTel() {
        return tel;
    }

    /**
     * @param tel the tel to set
     */
    public void setTel(String tel) {
        this.tel = tel;
    }

    /**
     * @return the vcid
     */
    public String getVcid() {
        return vcid;
    }

    /**
     * @param vcid the vcid to set
     */
    public void setVcid(String vcid) {
        this.vcid = vcid;
    }

    /**
     * @return the snapshotpath
     */
    public String getSnapshotpath() {
        return snapshotpath;
    }

    /**
     * @param snapshotpath the snapshotpath to set
     */
    public void setSnapshotpath(String snapshotpath) {
        this.snapshotpath = snapshotpath;
    }

    /**
     * @return the savesipserver
     */
    public String getSavesipserver() {
        return savesipserver;
    }

    /**
     * @param savesipserver the savesipserver to set
     */
    public void setSavesipserver(String savesipserver) {
        this.savesipserver = savesipserver;
    }

    /**
     * @return the u8registtimer
     */
    public String getU8registtimer() {
        return u8registtimer;
    }

    /**
     * @param u8registtimer the u8registtimer to set
     */
    public void setU8registtimer(String u8registtimer) {
        this.u8registtimer = u8registtimer;
    }

    /**
     * @return the result
     */
    public int getResult() {
        return result;
    }

    /**
     * @param result the result to set
     */
    public void setResult(int result) {
        this.result = result;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(" vcid:[").append(vcid).append("]");
        sb.append(" uid:[").append(uid).append("]");
        sb.append(" result:[").append(result).append("]");

        sb.append(" sipservers:[").append(sipservers).append("]");

        sb.append(" stch:[").append(stch).append("]");
        sb.append(" strh:[").append(strh).append("]");
        sb.append(" tel:[").append(tel).append("]");
        sb.append(" snapshot:[").append(snapshotpath).append("]");
        return sb.toString();
    }

}
