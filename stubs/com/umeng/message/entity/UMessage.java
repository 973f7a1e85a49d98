// Stand-in for the UMeng push SDK's message entity: the fields of one message's JSON text, read by name.
package com.umeng.message.entity;

import org.json.JSONObject;

public class UMessage {
    public String title;
    public String text;
    public String custom;

    /** Reads the keys "title", "text" and "custom"; a missing key leaves null. */
    public UMessage(JSONObject json) {
        title = opt(json, "title");
        text = opt(json, "text");
        custom = opt(json, "custom");
    }

    private static String opt(JSONObject json, String key) {
        return json.isNull(key) ? null : json.optString(key);
    }
}
