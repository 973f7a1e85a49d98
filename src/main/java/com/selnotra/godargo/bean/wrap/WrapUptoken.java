/*
 * Holds the upload token string read from the response.
 */
package com.selnotra.godargo.bean.wrap;

/**
 * 七牛上传凭证
 */
public class WrapUptoken {

    private String uptoken;

    public String getUptoken() {
        return uptoken;
    }
}
