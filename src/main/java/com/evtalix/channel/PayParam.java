/*
 * Plain holder for one payment request: each field has a getter and setter with no checks, so any
 * value, including null, is stored as given. doPay in ChannelBusiness reads money, orderId,
 * productName and servername.
 */
package com.evtalix.channel;

public class PayParam {
    /**
     * Kept as a number, unlike every other field, which is text.
     */
    private long createTime;
    private String productId;
    private String productName;
    private String productDesc;
    private String orderId;
    /**
     * Text, not a number: doPay parses it with Double.parseDouble, so a value such as "6.5" works
     * while "abc" or null throws there.
     */
    private String money;
    private String customInfo;
    private String payCallback;
    /**
     * Used by doPay for both the server ID and the server name of the role it reports.
     */
    private String servername;
    private String rolelevel;
    private String viplevel;
    /**
     * The capitalized field is reached through getPartyname and setPartyname.
     */
    private String   Partyname;

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getCustomInfo() {
        return customInfo;
    }

    public void setCustomInfo(String customInfo) {
        this.customInfo = customInfo;
    }

    public String getPayCallback() {
        return payCallback;
    }

    public void setPayCallback(String payCallback) {
        this.payCallback = payCallback;
    }

    public String getPartyname() {
        return Partyname;
    }

    public void setPartyname(String Partyname) {
        this.Partyname = Partyname;
    }


    public String getViplevel() {
        return viplevel;
    }

    public void setViplevel(String viplevel) {
        this.viplevel = viplevel;
    }
    public String getRolelevel() {
        return rolelevel;
    }

    public void setRolelevel(String rolelevel) {
        this.rolelevel = rolelevel;
    }
    public String getServername() {
        return servername;
    }

    public void setServername(String servername) {
        this.servername = servername;
    }

    /**
     * Prints productId through payCallback plus createTime, quoting every value; servername,
     * rolelevel, viplevel and Partyname are left out, and null fields appear as null.
     */
    @Override
    public String toString() {
        return "PayParam{" +
                "productId='" + productId + '\'' +
                ", productName='" + productName + '\'' +
                ", productDesc='" + productDesc + '\'' +
                ", orderId='" + orderId + '\'' +
                ", money='" + money + '\'' +
                ", customInfo='" + customInfo + '\'' +
                ", payCallback='" + payCallback + '\'' +
                ", createTime='" + createTime + '\'' +
                '}';
    }
}
