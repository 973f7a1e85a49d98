package com.selnotra.godargo.pay;

import com.google.gson.annotations.SerializedName;

/**
 * 微信预支付信息, copied one to one into the PayReq.
 */
public class PrePayWeChatEntity {

    public String appid;
    public String partnerid;
    public String prepayid;
    /**
     * The response key is "package", a Java keyword.
     */
    @SerializedName("package")
    public String packages;
    public String noncestr;
    public String timestamp;
    public String sign;
}
