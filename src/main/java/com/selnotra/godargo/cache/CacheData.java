package com.selnotra.godargo.cache;

import java.io.Serializable;

/**
 * @ProjectName CacheData
 * @Description 缓存业务Bean
 */
public class CacheData<T> implements Serializable {
    private String key;

    private T data;

    private long lastUpdated;

    private long expiration;

    public CacheData(String key, T data) {
        this(key, data, -1L);
    }

    public CacheData(String key, T data, long expirationTime) {
        this.key = key;
        this.expiration = expirationTime;
        setData(data);
    }

    public void setData(T data) {
        this.data = data;
        this.lastUpdated = System.currentTimeMillis();
    }

    /**
     * Whether the cache is still valid; an expiration of -1 never expires
     *
     * @return whether cache has not expired
     */
    public boolean isValid() {
        return expiration == -1
                || lastUpdated + expiration > System.currentTimeMillis();
    }

    public String getKey() {
        return key;
    }

    public T getData() {
        return data;
    }
}
