package com.selnotra.godargo.bean;

/**
 * Amounts are ints in fen. The sample 300 is 3.00, and 500 is 5.00.
 */
public class PriceInfoBean {
    /**
     * price : 300
     * original_price : 500
     */

    public int price;//活动价格(目前指现价), 单位 (分)
    public int original_price;//原价, 单位 (分)
}
