/*
 * Runs a WeChat payment in two steps: Api.wxPay is called with the stored user's id, name and
 * phone plus the order fields, and on success WeChatPay copies the returned PrePayWeChatEntity
 * into a PayReq and hands it to the WeChat app. A failed call, and a success with no body, are
 * both shown as toasts on the caller's Context.
 */
package com.selnotra.godargo.pay;

import android.content.Context;

import com.selnotra.godargo.local.AccountHandler;
import com.selnotra.godargo.net.RespBean;
import com.selnotra.godargo.net.Response;
import com.selnotra.godargo.net.ServiceCallBack;
import com.selnotra.godargo.remote.Api;
import com.selnotra.godargo.utils.ShowMessage;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 支付逻辑控制类
 */
public class PayHandler {

    Context context;
    String answer_phone,crops_name,crops_case_id,crops_id;

    public static void onRequset(final Context context, String type, String fee, String crops_case_id, String answer_phone) {
        // With no stored user, id and name are sent as null but the phone as an empty string.
        Api.wxPay(AccountHandler.getUserId(), AccountHandler.getUserName(),AccountHandler.getUserPhone(),
                type,fee,crops_case_id,answer_phone,new ServiceCallBack<PrePayWeChatEntity>(){
                    @Override
                    public void failed(int code, String msg, String bug) {
                        ShowMessage.showToast(context,msg);
                    }
                    @Override
                    public void success(RespBean resp, Response<PrePayWeChatEntity> response) {
                        PrePayWeChatEntity body = response.body();
                        WeChatPay(body,context);
                    }
                });
    }

    //微信支付
    private static void WeChatPay(final PrePayWeChatEntity data, final Context context) {
        if(data==null){
            ShowMessage.showToast(context, "服务器异常。。");
            return;
        }
        IWXAPI api = WXAPIFactory.createWXAPI(context, data.appid, false);
        if (!isWXAppInstalledAndSupported(api)) {
            ShowMessage.showToast(context, "未检测到微信或您当前微信版本不支持支付功能");
        }
        PayReq req = new PayReq();
        req.appId = data.appid;
        req.partnerId = data.partnerid;
        req.prepayId = data.prepayid;
        req.packageValue = data.packages;
        req.nonceStr = data.noncestr;
        req.timeStamp = data.timestamp;
        req.sign = data.sign;
        // The app is registered under the same appid that built the API object before sendReq
        // dispatches the request.
        api.registerApp(data.appid);
        api.sendReq(req);
    }

    //微信是否安装
    private static boolean isWXAppInstalledAndSupported(IWXAPI api) {
        // Both checks must pass: WeChat is installed and its version supports the API.
        boolean sIsWXAppInstalledAndSupported = api.isWXAppInstalled()
                && api.isWXAppSupportAPI();
        return sIsWXAppInstalledAndSupported;
    }

}
