/*
 * Gson model for payment parameters; the fields have only getters, so their values come from
 * deserialization.
 */
package com.branolor.woxiao.ypay.base;

import com.google.gson.annotations.SerializedName;

/**
 * 网页传来的微信支付参数 (json)
 */
public class WXPayInfo {
    private String timestamp;
    private String sign;
    private String prepayid;
    private String partnerid;
    private String noncestr;
    /**
     * The JSON key is package, a Java keyword, so SerializedName maps it onto packageValue.
     */
    @SerializedName("package")
    private String packageValue;

    public String getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getPackageValue() {
        return packageValue;
    }
}
