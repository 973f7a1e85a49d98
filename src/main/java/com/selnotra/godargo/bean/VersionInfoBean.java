package com.selnotra.godargo.bean;

/**
 * 版本更新信息
 */
public class VersionInfoBean {
    public String link;//版本下载连接
    public String content;//描述
    public String version;//新版本号
    public String title;//描述标题
    public String filesize;
    /**
     * Same key as in Others, which holds only this field.
     */
    public String needUpload;

}
