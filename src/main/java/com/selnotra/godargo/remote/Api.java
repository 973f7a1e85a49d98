/*
 * Builds and sends the app's HTTP requests to one backend host. Each static method creates a new
 * JSON-mode Params and stores its arguments under the field names the server expects. It then
 * passes the Params, an endpoint URL and the caller's callback to the shared IfOkNet instance, and
 * returns the okhttp3 Call that instance gives back. No state is kept between calls: the only
 * shared pieces are the URL constants and the IfOkNet singleton. Endpoint URLs are built from
 * BASE_HOST when the class loads, except in thirdLogin, which posts to a full address written
 * inline.
 */
package com.selnotra.godargo.remote;

import cn.isif.ifok.Params;

import com.selnotra.godargo.bean.ShareObjectBean;
import com.selnotra.godargo.bean.VersionInfoBean;
import com.selnotra.godargo.bean.wrap.WrapBindInfo;
import com.selnotra.godargo.bean.wrap.WrapCase;
import com.selnotra.godargo.bean.wrap.WrapComment;
import com.selnotra.godargo.bean.wrap.WrapFans;
import com.selnotra.godargo.bean.wrap.WrapImage;
import com.selnotra.godargo.bean.wrap.WrapLikeBean;
import com.selnotra.godargo.bean.wrap.WrapMyPathologyBean;
import com.selnotra.godargo.bean.wrap.WrapNewChannel;
import com.selnotra.godargo.bean.wrap.WrapPathologyList;
import com.selnotra.godargo.bean.wrap.WrapTownChannel;
import com.selnotra.godargo.bean.wrap.WrapUptoken;
import com.selnotra.godargo.bean.wrap.WrapUserCenterBean;
import com.selnotra.godargo.bean.wrap.WrapUserComments;
import com.selnotra.godargo.net.IfOkNet;
import com.selnotra.godargo.net.ServiceCallBack;
import com.selnotra.godargo.pay.PrePayWeChatEntity;

import okhttp3.Call;

public class Api {

    /**
     * Every endpoint constant below is this prefix joined to a path with no leading slash, so the
     * prefix must keep its trailing slash. For example, BASE_HOST plus "android/sendSms" gives
     * exactly one slash between host and path.
     */
    private static final String BASE_HOST = "https://api.example/";

    /**
     * LONGIN, BIND and SNS_LONGIN hold the same path. login, bindThird and loginThird differ only
     * in the body fields they send. Each constant is separate, so changing one does not move the
     * others.
     */
    private static final String LONGIN = BASE_HOST + "android/login";
    private static final String BIND = BASE_HOST + "android/login";
    private static final String SNS_LONGIN = BASE_HOST + "android/login";
    /**
     * 获取短信验证码接口
     */
    private static final String SEND_SMS = BASE_HOST + "android/sendSms";
    /**
     * 查询某个栏目的新闻列表接口
     */
    private static final String GET_NEWS_LIST = BASE_HOST + "android/channelNewsList";
    /**
     * 查询新闻详情
     */
    private static final String GET_NEWS_INFO = BASE_HOST + "android/newsInfo";
    /**
     * 根据关键字搜索
     */
    private static final String SEARCH = BASE_HOST + "android/search";
    /**
     * 获取评论列表
     */
    private static final String COMMENT_LIST = BASE_HOST + "android/commentList";

    /**
     * Read only by checkUpload, which posts here without a Params object.
     */
    private static final String VERSION_INFO = BASE_HOST + "android/checkUpload";

    private static final String USERCENTER = BASE_HOST + "android/userCenter";

    private static final String CROP_CATEGORY = BASE_HOST + "android/getCropCategorys";
    private static final String CHANNELS = BASE_HOST + "android/channels";
    /**
     * Shared by channelInfomationList and by channelNewsList whenever its type is not "market".
     */
    private static final String TOWN_LIST = BASE_HOST + "android/channelInfomationList";
    /**
     * 收藏列表接口
     */
    private static final String FAVORITE_LIST = BASE_HOST + "android/favoriteList";
    private static final String FANS_LIST = BASE_HOST + "android/fansList";

    /*意见反馈*/
    private static final String FEED_BACK = BASE_HOST + "android/feedback";
    /*点赞列表接口*/
    private static final String GET_LIKE_LIST = BASE_HOST + "android/getLikeList";

    private static final String NEIGHBOR_LIST = BASE_HOST + "android/neighborList";
    /**
     * Despite the constant's name, the path is myCaseList; myCaseList posts its paging fields
     * here.
     */
    private static final String MY_NEWS_LIST = BASE_HOST + "android/myCaseList";
    private static final String DEL_CASE_BY_ID = BASE_HOST + "android/delMyCase";
    private static final String GET_QINIU_TOKEN = BASE_HOST + "android/getQiniuToken";

    private static final String CREATE_USER_CASE = BASE_HOST + "android/createUserCase";

    private static final String IMAGE_RECOGNITION = BASE_HOST + "android/imageRecognition";
    private static final String DISEASE_DETAIL = BASE_HOST + "android/diseaseDetail";
    private static final String USER_CASE_DETAIL = BASE_HOST + "android/userCaseDetail";

    private static final String UPDATE_USER_INFO = BASE_HOST + "android/updateUserInfo";
    private static final String BIND_LIST = BASE_HOST + "android/bindList";

    private static final String MY_COMMENT_LIST = BASE_HOST + "android/myCommentList";

    private static final String COMMENT = BASE_HOST + "android/comment";
    private static final String FAVORITE = BASE_HOST + "android/favorite";
    /*点赞*/
    private static final String LIKES = BASE_HOST + "android/likes";

    private static final String SHARE_TO_FRIEND = BASE_HOST + "android/shareToFriend";
    /**
     * Both this and BIND_PUSH sit under BASE_HOST but outside the android/ segment. Their methods
     * send through postNoHeader instead of post.
     */
    private static final String WX_PAY = BASE_HOST + "wxpay/wxpay/getTuneUpWxInfo";

    private static final String BIND_PUSH = BASE_HOST + "getui/client/setClient";

    /**
     * Sends the phone number and the SMS code; the code's key is "smscode", all lowercase.
     */
    public static Call login(String mobile, String smsCode, ServiceCallBack callBack) {
        Params params = new Params.Builder().json().build();
        params.put("mobile", mobile);
        params.put("smscode", smsCode);
        return IfOkNet.getInstance().post(LONGIN, params, callBack);
    }

    /**
     * openid is sent as "openId" and loginWay as "typeId". The nickname and avatar travel with it,
     * unlike thirdLogin, which sends only the first two fields.
     */
    public static Call loginThird(String openid, String loginWay, String nickname, String avatar, ServiceCallBack callBack) {
        Params params = new Params.Builder().json().build();
        params.put("openId", openid);
        params.put("typeId", loginWay);
        params.put("nickname", nickname);
        params.put("avatar", avatar);
        return IfOkNet.getInstance().post(SNS_LONGIN, params, callBack);
    }

    /**
     * Sends the union of login's two fields and loginThird's four fields, six keys in all, to the
     * same path those two use.
     */
    public static Call bindThird(String mobile, String smsCode, String openid, String loginWay, String nickname, String avatar, ServiceCallBack callBack) {
        Params params = new Params.Builder().json().build();
        params.put("mobile", mobile);
        params.put("smscode", smsCode);
        params.put("openId", openid);
        params.put("typeId", loginWay);
        params.put("nickname", nickname);
        params.put("avatar", avatar);
        return IfOkNet.getInstance().post(BIND, params, callBack);
    }

    public static Call sendSms(String mobile, String type, ServiceCallBack callBack) {
        Params params = new Params.Builder().json().build();
        params.put("mobile", mobile);
        // The type argument is sent under the key "extra", not "type".
        params.put("extra", type);
        return IfOkNet.getInstance().post(SEND_SMS, params, callBack);
    }

    public static Call thirdLogin(String openId, String loginType, ServiceCallBack callBack) {
        Params params = new Params.Builder().json().build();
        params.put("openId", openId);
        params.put("typeId", loginType);
        // This full address is written out inline rather than built from BASE_HOST, so changing
        // BASE_HOST does not redirect this call.
        return IfOkNet.getInstance().post("https://api.example/android/thirdLogin", params, callBack);
    }

    /***
     * 查询某个栏目的新闻列表接口
     *
     * @param channelId
     * @return
     */
    public static Call channelNewsList(String uid, String channelId, int page, int pageSize, String limitId, ServiceCallBack<WrapTownChannel> callBack, String type) {
        Params params = new Params.Builder().json().build();
        params.put("uid", uid);
        params.put("channelId", channelId);
        params.put("page", page);
        params.put("pageSize", pageSize);
        params.put("limitId", limitId);
        // Only the exact string "market" selects GET_NEWS_LIST. The check is
        // "market".equals(type), so a null type is fine and, like any other value, selects
        // TOWN_LIST. For example, type "town" posts the same five fields that
        // channelInfomationList sends to TOWN_LIST.
        return ("market".equals(type)) ? IfOkNet.getInstance().post(GET_NEWS_LIST, params, callBack) : IfOkNet.getInstance().post(TOWN_LIST, params, callBack);
    }

    /***
     * 我的病例列表
     *
     * @param uid
     * @return
     */
    public static Call myCaseList(String uid, int page, int pageSize, String limitId, ServiceCallBack<WrapMyPathologyBean> callBack) {
        Params params = new Params.Builder().json().build();
        params.put("uid", uid);
        params.put("page", page);
        params.put("pageSize", pageSize);
        params.put("limitId", limitId);
        return IfOkNet.getInstance().post(MY_NEWS_LIST, params, callBack);
    }

    /***
     * 删除我的病例
     *
     * @param uid
     * @param caseid
     * @return
     */
    public static Call delCaseById(String uid, String caseid, ServiceCallBack callBack) {
        Params params = new Params.Builder().json().build();
        params.put("uid", uid);
        // The lowercase parameter caseid is sent as "caseId".
        params.put("caseId", caseid);
        return IfOkNet.getInstance().post(DEL_CASE_BY_ID, params, callBack);
    }

    public static Call userCenter(String uid, ServiceCallBack<WrapUserCenterBean> callBack) {
        Params params = new Params.Builder().json().build();
        params.put("uid", uid);
        return IfOkNet.getInstance().post(USERCENTER, params, callBack);
    }

    public static Call getCropCategorys(ServiceCallBack<WrapTownChannel> callBack) {
        // No fields are added, but an empty Params is still sent, unlike checkUpload, which passes
        // null.
        Params params = new Params.Builder().json().build();
        return IfOkNet.getInstance().post(CROP_CATEGORY, params, callBack);
    }

    public static Call channels(ServiceCallBack<WrapTownChannel> callBack) {
        Params params = new Params.Builder().json().build();
        return IfOkNet.getInstance().post(CHANNELS, params, callBack);
    }

    public static Call channelInfomationList(String uid, String channelId, int page, int pageSize, String limitId, ServiceCallBack<WrapTownChannel> callBack) {
        Params params = new Params.Builder().json().build();
        params.put("channelId", channelId);
        params.put("page", page);
        params.put("pageSize", pageSize);
        params.put("limitId", limitId);
        params.put("uid", uid);
        return IfOkNet.getInstance().post(TOWN_LIST, params, callBack);
    }

    /**
     * 查询新闻详情
     *
     * @param newsid
     * @return
     */
    public static Call newsInfo(String uid, String newsid, int page, int pageSize, ServiceCallBack<WrapNewChannel> callBack) {
        Params params = new Params.Builder().json().build();
        // The key is "newsid", all lowercase, unlike the camelCase "channelId" and "limitId" used
        // elsewhere.
        params.put("newsid", newsid);
        params.put("page", page);
        params.put("pageSize", pageSize);
        params.put("uid", uid);
        return IfOkNet.getInstance().post(GET_NEWS_INFO, params, callBack);
    }

    /***
     * 图片识别
     *
     * @param cropsId
     * @param cropPhotoUrl
     * @return
     */
    public static Call imageRecognition(String uid, String cropsId, String cropPhotoUrl, ServiceCallBack<WrapImage> callBack) {
        Params params = new Params.Builder().json().build();
        // The crop fields use snake_case keys, "crops_id" and "crop_photo_url", while "uid" is
        // sent as is.
        params.put("crops_id", cropsId);
        params.put("crop_photo_url", cropPhotoUrl);
        params.put("uid", uid);
        return IfOkNet.getInstance().post(IMAGE_RECOGNITION, params, callBack);
    }

    /**
     * 查看病症详情
     *
     * @param caseKey
     * @return
     */
    public static Call diseaseDetail(String uid, String caseKey, String cropPhotoUrl, ServiceCallBack<WrapImage> callBack) {
        Params params = new Params.Builder().json().build();
        params.put("uid", uid);
        // caseKey is sent as "case_key", next to the same "crop_photo_url" key that
        // imageRecognition uses.
        params.put("case_key", caseKey);
        params.put("crop_photo_url", cropPhotoUrl);
        return IfOkNet.getInstance().post(DISEASE_DETAIL, params, callBack);
    }

    /***
     * 用户病症详情
     *
     * @param uid
     * @param id
     * @param page
     * @param page_size
     * @param callBack
     */
    public static Call userCaseDetail(String uid, String id, int page, int page_size, ServiceCallBack<WrapImage> callBack) {
        Params params = new Params.Builder().json().build();
        params.put("uid", uid);
        // id is sent as "object_id" and page_size as "pageSize", so the parameter names do not
        // match the wire keys.
        params.put("object_id", id);
        params.put("page", page);
        params.put("pageSize", page_size);
        return IfOkNet.getInstance().post(USER_CASE_DETAIL, params, callBack);
    }


    /***
     * 我的评论接口
     *
     * @param limitId
     * @param page
     * @param pageSize
     * @return
     */
    public static Call myCommentList(String uid, int page, int pageSize, String limitId, ServiceCallBack<WrapUserComments> callBack) {
        Params params = new Params.Builder().json().build();
        params.put("page", page);
        params.put("pageSize", pageSize);
        params.put("limitId", limitId);
        params.put("uid", uid);
        return IfOkNet.getInstance().post(MY_COMMENT_LIST, params, callBack);
    }

    /***
     * 收藏列表接口
     *
     * @return
     */
    public static Call favoriteList(String uid, int page, int pageSize, String limitId, ServiceCallBack<WrapTownChannel> callBack) {
        Params params = new Params.Builder().json().build();
        params.put("page", page);
        params.put("pageSize", pageSize);
        params.put("limitId", limitId);
        params.put("uid", uid);
        // The result is typed WrapTownChannel, the same wrapper the channel and search lists use.
        return IfOkNet.getInstance().post(FAVORITE_LIST, params, callBack);
    }


    /***
     * 粉丝列表接口
     *
     * @return
     */
    public static Call fansList(String uid, int page, int pageSize, String limitId, ServiceCallBack<WrapFans> callBack) {
        Params params = new Params.Builder().json().build();
        params.put("page", page);
        params.put("pageSize", pageSize);
        params.put("limitId", limitId);
        params.put("uid", uid);
        return IfOkNet.getInstance().post(FANS_LIST, params, callBack);
    }

    /**
     * 意见反馈
     *
     * @param uid
     * @param userName
     * @param mobile
     * @param content
     * @param type
     * @param photoUrl
     * @param callBack
     */
    public static Call feedback(String uid, String userName, String mobile, String content, int type, String photoUrl, ServiceCallBack callBack) {
        Params params = new Params.Builder().json().build();
        params.put("uid", uid);
        // type is an int and is put as a number. userName goes out as "username" and photoUrl as
        // "photo_url".
        params.put("type", type);
        params.put("photo_url", photoUrl);
        params.put("username", userName);
        params.put("mobile", mobile);
        params.put("content", content);
        return IfOkNet.getInstance().post(FEED_BACK, params, callBack);
    }

    /**
     * 点赞列表接口
     *
     * @param uid
     * @return
     */
    public static Call getLikeList(String uid, int page, int pageSize, String limitId, String type, ServiceCallBack<WrapLikeBean> callBack) {
        Params params = new Params.Builder().json().build();
        params.put("uid", uid);
        params.put("page", page);
        params.put("pageSize", pageSize);
        params.put("limitId", limitId);
        // Unlike feedback, this type is a String and is put as received.
        params.put("type", type);
        return IfOkNet.getInstance().post(GET_LIKE_LIST, params, callBack);
    }

    /***
     * 获取评论列表
     *
     * @return
     */
    public static Call commentList(String uid, String parentId, String objectId, String type, int page, int pageSize, String limitId, ServiceCallBack<WrapUserComments> callBack) {
        Params params = new Params.Builder().json().build();
        params.put("object_id", objectId);
        params.put("type", type);
        params.put("page", page);
        params.put("pageSize", pageSize);
        params.put("limitId", limitId);
        params.put("uid", uid);
        // parentId is sent as "parentid", the same lowercase key that comment uses.
        params.put("parentid", parentId);
        return IfOkNet.getInstance().post(COMMENT_LIST, params, callBack);
    }

    /***
     * 评论
     *
     * @return
     */
    public static Call comment(String uid, String toUid, String parentId, String toComment, String toCommentId, String level, String type, String objectId,
                               String objectName, String content, ServiceCallBack<WrapComment> callBack) {
        // Ten fields are sent. Every multi-word key is snake_case: toUid becomes "to_uid",
        // toCommentId becomes "to_commentid", objectName becomes "object_name".
        Params params = new Params.Builder().json().build();
        params.put("uid", uid);
        params.put("to_uid", toUid);
        params.put("parentid", parentId);
        params.put("level", level);
        params.put("type", type);
        params.put("object_id", objectId);
        params.put("object_name", objectName);
        params.put("content", content);
        params.put("to_comment", toComment);
        params.put("to_commentid", toCommentId);
        return IfOkNet.getInstance().post(COMMENT, params, callBack);
    }

    /***
     * 收藏或者取消收藏列表接口
     *
     * @return
     */
    public static Call favorite(String uid, String type,
                                String objectId, String objectName,
                                String action,
                                ServiceCallBack<WrapUserComments> callBack) {
        // Sends the same five keys as likes. The two differ only in endpoint and callback type,
        // and action carries the collect-or-cancel choice that the Javadoc describes.
        Params params = new Params.Builder().json().build();
        params.put("uid", uid);
        params.put("type", type);
        params.put("object_id", objectId);
        params.put("object_name", objectName);
        params.put("action", action);
        return IfOkNet.getInstance().post(FAVORITE, params, callBack);
    }

    /***
     * 点赞与取消点赞
     * @return
     */
    public static Call likes(String uid, String type,
                             String objectId, String objectName,
                             String action,
                             ServiceCallBack<WrapComment> callBack) {
        Params params = new Params.Builder().json().build();
        params.put("uid", uid);
        params.put("type", type);
        params.put("object_id", objectId);
        params.put("object_name", objectName);
        params.put("action", action);
        // Same body as favorite, posted to LIKES and answered through a WrapComment callback.
        return IfOkNet.getInstance().post(LIKES, params, callBack);
    }

    /***
     * 搜索
     *
     * @return
     */
    public static Call search(String uid, String keywords, int page, int pageSize, String limitId, String type,
                              ServiceCallBack<WrapTownChannel> callBack) {
        Params params = new Params.Builder().json().build();
        params.put("uid", uid);
        params.put("keywords", keywords);
        params.put("page", page);
        params.put("pageSize", pageSize);
        params.put("limitId", limitId);
        params.put("type", type);
        // The search type field is passed through unchanged, next to the usual page, pageSize and
        // limitId paging keys.
        return IfOkNet.getInstance().post(SEARCH, params, callBack);
    }


    /**
     * 获取七牛上传token
     */
    public static Call getQiniuToken(
            String uid, String uploadType, final ServiceCallBack<WrapUptoken> callBack) {
        Params params = new Params.Builder().json().build();
        params.put("uid", uid);
        params.put("uploadType", uploadType);
        // uploadType is sent under the same camelCase key; the token arrives through the
        // WrapUptoken callback.
        return IfOkNet.getInstance().post(GET_QINIU_TOKEN, params, callBack);
    }

    /**
     * 附近列表查询
     *
     * @param leftLat
     * @param leftLng
     * @param rightLat
     * @param rightLng
     * @param pageSize
     * @param zoom
     * @param callBack
     */
    public static Call neighborList(String leftLat,
                                    String leftLng,
                                    String rightLat,
                                    String rightLng,
                                    int pageSize,
                                    float zoom,
                                    final ServiceCallBack<WrapPathologyList> callBack) {
        Params params = new Params.Builder().json().build();
        // The two corner coordinates are strings and go out exactly as the caller formatted them;
        // nothing here parses or checks them.
        params.put("leftLat", leftLat);
        params.put("leftLng", leftLng);
        params.put("rightLat", rightLat);
        params.put("rightLng", rightLng);
        /*页容量*/
        params.put("pageSize", pageSize);
        /*缩放级别*/
        params.put("zoom", zoom);
        // zoom is a float and, like pageSize, is sent as a number, not a string.
        return IfOkNet.getInstance().post(NEIGHBOR_LIST, params, callBack);
    }

    /***
     * 检测是否有版本更新
     *
     * @param callBack
     * @return
     */
    public static Call checkUpload(ServiceCallBack<VersionInfoBean> callBack) {

        // Passes null rather than an empty Params, so what goes on the wire depends on how
        // IfOkNet.post treats a null Params.
        return IfOkNet.getInstance().post(VERSION_INFO, null, callBack);
    }

    public static Call createUserCase(Params params, final ServiceCallBack<WrapCase> callBack) {
        // The caller builds the Params itself, so the key names and the JSON mode are the caller's
        // responsibility; nothing is added here.
        return IfOkNet.getInstance().post(CREATE_USER_CASE, params, callBack);
    }

    public static Call modifyUerInfo(String uid, String nickname, String avatar, ServiceCallBack callBack) {
        // Sends uid, avatar and nickname under the same names; the method name is spelled
        // modifyUerInfo, and callers must use that spelling.
        Params params = new Params.Builder().json().build();
        params.put("uid", uid);
        params.put("avatar", avatar);
        params.put("nickname", nickname);
        return IfOkNet.getInstance().post(UPDATE_USER_INFO, params, callBack);
    }

    public static Call bindList(String uid, ServiceCallBack<WrapBindInfo> callBack) {
        Params params = new Params.Builder().json().build();
        params.put("uid", uid);
        return IfOkNet.getInstance().post(BIND_LIST, params, callBack);
    }

    public static Call shareToFriend(ServiceCallBack<ShareObjectBean> callBack) {
        Params params = new Params.Builder().json().build();
        // Sends an empty Params, with the result typed ShareObjectBean.
        return IfOkNet.getInstance().post(SHARE_TO_FRIEND, params, callBack);
    }

    /***
     * 微信支付
     *
     * @param uid          用户id
     * @param u_name       用户名
     * @param u_mobile     手机号
     * @param answer_phone 社区教授手机号码
     * @param case_key     病例id
     * @param crops_id     作物id
     * @param crops_name   作物名称
     * @param callBack
     * @return
     */
    public static Call wxPay(String uid, String u_name, String u_mobile, String answer_phone, String case_key, String crops_id, String crops_name, ServiceCallBack<PrePayWeChatEntity> callBack) {
        Params params = new Params.Builder().json().build();
        // case_key is sent as "crops_case_id" and u_name as "username". The remaining keys keep
        // the parameter names.
        params.put("uid", uid);
        params.put("username", u_name);
        params.put("u_mobile", u_mobile);
        params.put("answer_phone", answer_phone);
        params.put("crops_case_id", case_key);
        params.put("crops_id", crops_id);
        params.put("crops_name", crops_name);
        // Uses postNoHeader, unlike the android/ endpoints, which go through post.
        return IfOkNet.getInstance().postNoHeader(WX_PAY, params, callBack);
    }

    /****
     * 绑定推送
     * @param uid
     * @param cid
     * @param userType
     * @param callBack
     * @return
     */
    public static Call bindPush(String uid, String cid, String userType, ServiceCallBack callBack) {
        Params params = new Params.Builder().json().build();
        params.put("uid", uid);
        // cid is sent as "clientid" and userType as "type"; like wxPay, this call goes through
        // postNoHeader.
        params.put("clientid", cid);
        params.put("type", userType);
        return IfOkNet.getInstance().postNoHeader(BIND_PUSH, params, callBack);
    }
}
