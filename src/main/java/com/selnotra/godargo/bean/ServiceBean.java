package com.selnotra.godargo.bean;

/**
 * The sample lists fewer keys than this class. Fields with no matching key stay null.
 */
public class ServiceBean {

    /**
     * id : 1
     * ctime :
     * mtime :
     * dtime : null
     * oid : 00010012201704071048067352
     * order_number : 00
     * uid : 1
     * u_mobile :
     * trade_type : JSAPI
     * body : null
     * crops_case_id :
     * crops_id :
     * crops_name :
     * total_fee : 1000
     * pay_status : 1
     * pay_order_number : null
     * pay_id : null
     * pay_type :
     * pay_result :
     * order_serve_time : 00
     * order_finish_time : 00
     * status : 1
     * comment_status : 0
     * address : null
     * err_code : null
     * err_code_des : null
     * pay_timeout : null
     * pay_time_start : null
     * pay_time_end : null
     */

    public String answer_phone;
    public String answer_status;
    public String id;
    public String ctime;
    /**
     * These are typed Object because the sample shows them as null, so any JSON type is accepted.
     */
    public Object mtime;
    public Object dtime;
    public String oid;
    public String order_number;
    public String order_status;
    public String uid;
    public String u_mobile;
    public String trade_type;
    public Object body;
    public String crops_case_id;
    public String crops_id;
    public String crops_name;
    /**
     * This is an int, so a missing key leaves 0. The sample value is 1000.
     */
    public int total_fee;
    public String pay_status;
    public String pay_order_number;
    public String pay_id;
    public String pay_type;
    public String pay_result;
    public String order_serve_time;
    public String order_finish_time;
    public String status;
    public String comment_status;
    public Object address;
    public Object err_code;
    public Object err_code_des;
    public String pay_timeout;
    /**
     * Typed Object here, while pay_time_end below is a String. Reading it needs a type check.
     */
    public Object pay_time_start;
    public String username;
    public String pay_time_end;
}
