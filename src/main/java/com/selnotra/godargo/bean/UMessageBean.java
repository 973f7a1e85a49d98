/*
 * A push message record that also supplies the SQL creating its local table.
 */
package com.selnotra.godargo.bean;

/**
 * 友盟消息
 */

public class UMessageBean {
    public final static String T_NAME = "tab_umeng_msg";

    public String after_open;//"go_app",
    public String display_type;//"notification",
    public String g_time;//"1490336583026",
    public String id;//"1",
    public int isRead;//1代表已读,0代表未读
    public String text;//"奥迪Q7市集价还满意吧",
    public String ticker;//"您收到的软件通知",
    public String title;//"您收到的通知",
    public String url;
    public String open_url;

    /**
     * Builds a fixed CREATE TABLE with an auto-increment _id key and one hand-written column per
     * field; adding a field needs a new line here.
     */
    public static String getSQLStr() {
        StringBuilder sb = new StringBuilder();
        sb.append("create table ").append(T_NAME).append("(");
        // _id is the row key; the message's own id is a separate TEXT column.
        sb.append("_id INTEGER PRIMARY KEY AUTOINCREMENT,");
        sb.append("after_open TEXT,");
        sb.append("display_type TEXT,");
        sb.append("g_time TEXT,");
        sb.append("id TEXT,");
        sb.append("isRead INTEGER,");
        sb.append("text TEXT,");
        sb.append("ticker TEXT,");
        sb.append("title TEXT,");
        sb.append("url TEXT,");
        sb.append("open_url TEXT");
        sb.append(" );");
        return sb.toString();
    }
}
