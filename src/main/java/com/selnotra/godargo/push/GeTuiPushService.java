/*
 * Opens the screen that a tapped push notification points to. It clears the has_new_msg flag,
 * parses the data extra as JSON and routes on two fields: type 40 leads to case screens and any
 * other type to news screens, while parentid 0 opens the detail page and any other parentid opens
 * CommentListActivity with the comment fields. The service then stops itself for this start id.
 */
package com.selnotra.godargo.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import cn.isif.alibs.utils.SharePreferenceUtils;

import com.selnotra.godargo.ui.town.ui.CaseDetailActivity;
import com.selnotra.godargo.ui.town.ui.CommentListActivity;
import com.selnotra.godargo.ui.town.ui.NewsH5Activity;

import org.json.JSONException;
import org.json.JSONObject;

public class GeTuiPushService extends Service {
    /**
     * Filled from the latest payload and overwritten on each start.
     */
    private String object_id;
    private String type;
    private String data;
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Cleared before the intent check, so even a start with a null intent resets the flag.
        SharePreferenceUtils.write("has_new_msg","has_new_msg","no");
        // A null intent, as on a restart by the system, opens nothing.
        if(intent!=null){
            data = intent.getStringExtra("data");
            if(!TextUtils.isEmpty(data)){
                try {
                    // Malformed JSON throws here and is caught below, so no screen opens.
                    JSONObject jsonObject = new JSONObject(data);
                    // optString gives an empty string for missing keys, so a payload with type 40
                    // and no parentid goes to CommentListActivity, not CaseDetailActivity, because
                    // the empty string is not 0.
                    object_id = jsonObject.optString("object_id");
                    type = jsonObject.optString("type");
                    String comment_time = jsonObject.optString("comment_time");
                    String comment_content = jsonObject.optString("comment_content");
                    String parentid = jsonObject.optString("parentid");
                    String comment_id = jsonObject.optString("comment_id");
                    String user_name = jsonObject.optString("user_name");
                    String uid = jsonObject.optString("uid");
                    String user_avatar = jsonObject.optString("user_avatar");
                    jsonObject.optString("object_name");
                    // type is compared as text, so any other value, including a missing one, takes
                    // the news branch.
                    if("40".equals(type)){ //解析，将从通知栏传进来的值再转回来
                        if("0".equals(parentid)){ // 案例
                            Intent intent1=new Intent();
                            intent1.setClass(this, CaseDetailActivity.class);
                            intent1.putExtra("casesid",object_id);
                            // Starting an activity from a Service context needs
                            // FLAG_ACTIVITY_NEW_TASK, since the service has no task to join.
                            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent1);
                        }else{//案例评论
                            Intent intent1=new Intent();
                            intent1.setClass(this, CommentListActivity.class);
                            // type is passed on, so CommentListActivity receives 40 here, while
                            // the news comment branch passes the payload's own type.
                            intent1.putExtra("type",type);
                            intent1.putExtra("object_id",object_id);
                            intent1.putExtra("comment_content",comment_content);
                            intent1.putExtra("comment_time",comment_time);
                            intent1.putExtra("parentid",parentid);
                            // like_num is always sent as an empty string.
                            intent1.putExtra("like_num","");
                            intent1.putExtra("user_avatar",user_avatar);
                            intent1.putExtra("comment_id",comment_id);
                            intent1.putExtra("user_name",user_name);
                            intent1.putExtra("uid",uid);
                            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent1);
                        }
                    }else{
                        // 新闻
                        if("0".equals(parentid)){ // 新闻
                            Intent intent1=new Intent();
                            intent1.setClass(this, NewsH5Activity.class);
                            // News detail takes the id under newsid, while case detail uses
                            // casesid.
                            intent1.putExtra("newsid",object_id);
                            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent1);
                        }else{//新闻评论
                            Intent intent1=new Intent();
                            intent1.setClass(this, CommentListActivity.class);
                            intent1.putExtra("type",type);
                            intent1.putExtra("object_id",object_id);
                            intent1.putExtra("comment_content",comment_content);
                            intent1.putExtra("comment_time",comment_time);
                            intent1.putExtra("parentid",parentid);
                            intent1.putExtra("like_num","");
                            intent1.putExtra("user_avatar",user_avatar);
                            intent1.putExtra("comment_id",comment_id);
                            intent1.putExtra("user_name",user_name);
                            intent1.putExtra("uid",uid);
                            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent1);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // The tap is routed, so the service stops; it returns the default start mode of Service.
        stopSelf(startId);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered; the service works only through start requests.
        return null;
    }
}
