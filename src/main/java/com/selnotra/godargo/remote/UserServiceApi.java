/*
 * Sends the service-order requests: the summary counts, adding and listing order comments, the
 * crop list and the user's own orders. It follows the same pattern as the main API helper. Each
 * static method fills a new JSON-mode Params, posts it through the shared IfOkNet instance with
 * the caller's callback, and returns the resulting okhttp3 Call, keeping no state of its own.
 */
package com.selnotra.godargo.remote;

import cn.isif.ifok.Params;

import com.selnotra.godargo.bean.ServiceSummeryBean;
import com.selnotra.godargo.bean.wrap.ServiceCommentBean;
import com.selnotra.godargo.bean.wrap.WrapServiceBean;
import com.selnotra.godargo.bean.wrap.WrapServiceCrop;
import com.selnotra.godargo.net.IfOkNet;
import com.selnotra.godargo.net.ServiceCallBack;

import okhttp3.Call;

public class UserServiceApi {
    /**
     * A separate constant from Api.BASE_HOST even though the text is the same, so changing one
     * host leaves the other unchanged.
     */
    private static final String SERVICE_HOST = "https://api.example/";
    /**
     * 服务专家数字统计
     */
    private static final String SERVICE_SUMMERY = SERVICE_HOST + "phone/summary";
    /**
     * 订单留评论
     */
    private static final String ADD_SERVICE_COMMENT = SERVICE_HOST + "phone/addComment";
    /**
     * 订单评论列表
     */
    private static final String SREVICE_COMMENT_LIST = SERVICE_HOST + "phone/commentList";
    /**
     * 服务专家作物列表
     */
    private static final String SREVICE_CROP_LIST = SERVICE_HOST + "phone/servCropList";
    /**
     * 我的服务订单
     */
    private static final String MY_SERVICE_LIST = SERVICE_HOST + "phone/myServe";

    public static Call ServiceSummery(ServiceCallBack<ServiceSummeryBean> callBack) {
        // Passes null instead of a Params, so the body that is sent depends on how IfOkNet.post
        // handles null.
        return IfOkNet.getInstance().post(SERVICE_SUMMERY, null, callBack);
    }


    public static Call AddSreviceComment(String uid, String orderId, String star_level, String comment, String name, ServiceCallBack callBack) {
        Params params = new Params.Builder().json().build();
        params.put("uid", uid);
        // orderId is sent as "oid", star_level as "evaluate_level", comment as "evaluate_content"
        // and name as "username".
        params.put("oid", orderId);
        params.put("evaluate_level", star_level);
        params.put("evaluate_content", comment);
        params.put("username", name);
        return IfOkNet.getInstance().post(ADD_SERVICE_COMMENT, params, callBack);
    }

    public static Call ServiceCommentList(String uid, int page, int pageSize, String star, ServiceCallBack<ServiceCommentBean> callBack) {
        Params params = new Params.Builder().json().build();
        params.put("uid", uid);
        params.put("page", page);
        params.put("pageSize", pageSize);
        // The star filter reuses the "evaluate_level" key that AddSreviceComment uses for the
        // rating.
        params.put("evaluate_level", star);
        return IfOkNet.getInstance().post(SREVICE_COMMENT_LIST, params, callBack);
    }

    public static Call SreviceCropList(ServiceCallBack<WrapServiceCrop> callBack) {
        Params params = new Params.Builder().json().build();
        // No fields are added, but an empty Params is sent rather than null.
        return IfOkNet.getInstance().post(SREVICE_CROP_LIST, params, callBack);
    }

    public static Call myServiceList(String uid,
                                     int page,
                                     int pageSize,
                                     String type,
                                     ServiceCallBack<WrapServiceBean> callBack) {
        Params params = new Params.Builder().json().build();
        params.put("uid", uid);
        params.put("page", page);
        params.put("pageSize", pageSize);
        params.put("type", type);
        return IfOkNet.getInstance().post(MY_SERVICE_LIST, params, callBack);
    }
}
