package com.selnotra.godargo.net;

/**
 * 成功请求的结果：body() 是 rspData 按回调的类型参数解析出的对象；
 * 类型参数为 Object（或未写）时，body() 是整个返回报文（toString() 为其 JSON）。
 */
public class Response<T> {
    private final T body;

    Response(T body) {
        this.body = body;
    }

    public T body() {
        return body;
    }
}
