/*
 * Gson fills these fields from a response body by matching field names to JSON keys, so renaming a
 * field changes which key it reads unless a SerializedName pins the key. UseCaseInfoBean extends
 * WrapCase.ShareInfoBean, so one parsed object carries both the case or disease fields and the
 * share link, title, summary and cover. DiseasesBean is a separate flat type. An int field whose
 * key is missing stays 0. isFavorite is the only field here with a setter, so it is the only value
 * that can change after parsing.
 */
package com.selnotra.godargo.bean.wrap;

import com.google.gson.annotations.SerializedName;
import com.selnotra.godargo.bean.TownListBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 图像识别结果 (diseases), 病害详情 (diseaseInfo, list) and 用户病例详情 (useCaseInfo, diseaseInfo,
 * productList). Each part is null when its key is missing.
 */
public class WrapImage {

    /**
     * Filled from the "diseaseInfo" key. It uses the same type as useCaseInfo, so a disease and a
     * user's case expose the same getters and share fields.
     */
    private UseCaseInfoBean diseaseInfo;
    private UseCaseInfoBean useCaseInfo;
    /**
     * Rows of the list are TownListBean, so the first non-empty id among newsid, case_id, crops_id
     * and pid decides what each row opens.
     */
    private ArrayList<TownListBean> list;
    private ArrayList<TownListBean> productList;
    /**
     * Declared as List, not ArrayList like the other lists, so Gson may supply any List
     * implementation here.
     */
    private List<DiseasesBean> diseases;

    public UseCaseInfoBean getDiseaseInfo() {
        return diseaseInfo;
    }

    public UseCaseInfoBean getUseCaseInfo() {
        return useCaseInfo;
    }

    public ArrayList<TownListBean> getList() {
        return list;
    }

    public ArrayList<TownListBean> getProductList() {
        return productList;
    }

    public List<DiseasesBean> getDiseases() {
        return diseases;
    }

    /**
     * A disease or a user's case; the share fields come from WrapCase.ShareInfoBean.
     */
    public static class UseCaseInfoBean extends WrapCase.ShareInfoBean {

        private String id;// 用户病例id
        private String uid;
        private String case_id;
        private String case_name;
        /**
         * Gson reads the response key crops_id into this field; only the Java name and its getter
         * carry the X suffix.
         */
        @SerializedName("crops_id")
        private String crops_idX;
        @SerializedName("crops_name")
        private String crops_nameX;
        private String crop_photo_url;
        /**
         * Image links, kept in response order. The field is null when the key is absent and empty
         * when the response sends [].
         */
        private ArrayList<String> images;
        private String avatar;
        private String username;
        private String address;
        /**
         * Shown as sent, followed by " 上传".
         */
        private String ctime;
        private String comments;
        private String summary;
        private String symptom;
        private String reason;
        private String method;
        private String origin;
        /**
         * 1 when the user keeps the case in the favourites.
         */
        private int isFavorite;
        /**
         * 1 when the expert hotline serves this crop.
         */
        private int isServiceCrop;

        public String getId() {
            return id;
        }

        public String getUid() {
            return uid;
        }

        public String getCase_id() {
            return case_id;
        }

        public String getCase_name() {
            return case_name;
        }

        public String getCrops_idX() {
            return crops_idX;
        }

        public String getCrops_nameX() {
            return crops_nameX;
        }

        public String getCrop_photo_url() {
            return crop_photo_url;
        }

        public ArrayList<String> getImages() {
            return images;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getUsername() {
            return username;
        }

        public String getAddress() {
            return address;
        }

        public String getCtime() {
            return ctime;
        }

        public String getComments() {
            return comments;
        }

        public String getSummary() {
            return summary;
        }

        public String getSymptom() {
            return symptom;
        }

        public String getReason() {
            return reason;
        }

        public String getMethod() {
            return method;
        }

        public String getOrigin() {
            return origin;
        }

        public int getIsFavorite() {
            return isFavorite;
        }

        /**
         * The only setter of the class; it lets a screen keep the favourite flag current without
         * parsing the response again.
         */
        public void setIsFavorite(int isFavorite) {
            this.isFavorite = isFavorite;
        }

        public int getIsServiceCrop() {
            return isServiceCrop;
        }
    }

    /**
     * One recognition result. An empty one stands for "none of these".
     */
    public static class DiseasesBean {

        /**
         * All four case fields are null on an entry the response sends without them.
         */
        private String case_key;
        private String case_id;
        private String case_name;
        private String case_photo;
        /**
         * Shown as sent after "相似度".
         */
        private String probability;
        /**
         * 2: case_name is a message, not a disease.
         */
        private int jumpFlag;

        public String getCase_key() {
            return case_key;
        }

        public String getCase_id() {
            return case_id;
        }

        public String getCase_name() {
            return case_name;
        }

        public String getCase_photo() {
            return case_photo;
        }

        public String getProbability() {
            return probability;
        }

        public int getJumpFlag() {
            return jumpFlag;
        }
    }
}
