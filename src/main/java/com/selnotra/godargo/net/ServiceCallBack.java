package com.selnotra.godargo.net;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 请求回调，在主线程调用。T 取自匿名子类的类型参数，例如 new ServiceCallBack&lt;WrapImage&gt;(){...}。
 */
public abstract class ServiceCallBack<T> {

    public abstract void success(RespBean respBean, Response<T> response);

    /**
     * @param code   rspCode，或 HTTP 状态码，网络错误时为 -1
     * @param msg    给用户看的说明
     * @param detail 原始报文或异常信息
     */
    public abstract void failed(int code, String msg, String detail);

    /** rspData 要解析成的类型；没有类型参数时为 Object。 */
    Type dataType() {
        Type superType = getClass().getGenericSuperclass();
        if (superType instanceof ParameterizedType) {
            return ((ParameterizedType) superType).getActualTypeArguments()[0];
        }
        return Object.class;
    }
}
