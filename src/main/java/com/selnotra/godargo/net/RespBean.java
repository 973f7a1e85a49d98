/*
 * Gson parses the rspInfo block into this class; IfOkNet's deliver compares rspCode with SUCCESS
 * and uses rspDesc as the user message.
 */
package com.selnotra.godargo.net;

/**
 * 接口返回的状态块：{"rspInfo":{"rspCode":0,"rspDesc":"..."},"rspData":...} 中的 rspInfo。
 */
public class RespBean {
    /** rspCode 为此值时请求成功，其它值时 rspDesc 说明原因。 */
    public static final int SUCCESS = 0;

    private RspInfoBean rspInfo;

    public RspInfoBean getRspInfo() {
        return rspInfo;
    }

    public static class RspInfoBean {
        /**
         * A missing rspCode stays 0, which equals SUCCESS.
         */
        private int rspCode;
        private String rspDesc;

        public int getRspCode() {
            return rspCode;
        }

        public String getRspDesc() {
            return rspDesc;
        }
    }
}
