/*
 * Bundles a service's price pair, its list of advantage entries and its summary lines into one
 * object.
 */
package com.selnotra.godargo.bean;

import java.util.List;

public class ServiceSummeryBean {

    /**
     * serveSummary : ["服务上线一次性缴费，享受愉快体验","注册用户，连续30天，每天免费提问1次；退费条款：一年内无条件退款。过期不赔偿。不可抗力可不赔偿，如台风，断电，被偷……","服务上线一次性缴费，享受愉快体验","注册用户，连续30天，每天免费提问1次；退费条款：一年内无条件退款。过期不赔偿。不可抗力可不赔偿，如台风，断电，被偷……"]
     * priceInfo : {"price":300,"original_price":500}
     */

    public PriceInfoBean priceInfo;
    public List<ServeAdvantageBean> serveAdvantage;
    public List<String> serveSummary;
}
