package com.selnotra.godargo.cache;

/**
 * @ProjectName CacheContact
 * @Description 实现缓存器的基础参数定义
 */
public class CacheContact {

    /**
     * 1分钟
     */
    public static final long EXPIRATION_MINUTE = 60 * 1000;

    /**
     * 1小时
     */
    public static final long EXPIRATION_HOUR = 60 * EXPIRATION_MINUTE;

    /**
     * 1天
     */
    public static final long EXPIRATION_DAY = 24 * EXPIRATION_HOUR;

    /**
     * 1月
     */
    public static final long EXPIRATION_MONTH = 30 * EXPIRATION_DAY;

    /**
     * 1年
     */
    public static final long EXPIRATION_YEAR = 12 * EXPIRATION_MONTH;

    /**
     * 缓存路径
     */
    public static final String PATH_CACHE = "/hero/cache";

}
