package com.selnotra.godargo.bean.wrap;

import com.selnotra.godargo.bean.ShareObjectBean;

/**
 * 上传病例的结果
 */
public class WrapCase {

    /**
     * Null when the response carries no "shareInfo" key.
     */
    private ShareInfoBean shareInfo;

    public ShareInfoBean getShareInfo() {
        return shareInfo;
    }

    /**
     * The share fields of ShareObjectBean, read through getters.
     */
    public static class ShareInfoBean extends ShareObjectBean {

        public String getShareUrl() {
            return shareUrl;
        }

        public String getShareTitle() {
            return shareTitle;
        }

        public String getShareSummary() {
            return shareSummary;
        }

        public String getShareCover() {
            return shareCover;
        }
    }
}
