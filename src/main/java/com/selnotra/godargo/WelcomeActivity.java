/*
 * Shows a splash screen while the market channel list is requested. The list is kept in a static
 * field that other code reads through getChannels. Either callback of the request calls
 * startMainActivity, which waits one second, then starts MainActivity. If the launch intent has
 * "data" extra from a push, it then opens the screen that extra points to, and finally closes the
 * splash. Location start-up is begun right after the request is sent.
 */
package com.selnotra.godargo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import cn.isif.alibs.utils.SharePreferenceUtils;

import com.selnotra.godargo.bean.TownChannelBean;
import com.selnotra.godargo.bean.wrap.WrapTownChannel;
import com.selnotra.godargo.net.RespBean;
import com.selnotra.godargo.net.Response;
import com.selnotra.godargo.net.ServiceCallBack;
import com.selnotra.godargo.remote.Api;
import com.selnotra.godargo.ui.town.ui.CaseDetailActivity;
import com.selnotra.godargo.ui.town.ui.CommentListActivity;
import com.selnotra.godargo.ui.town.ui.NewsH5Activity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends BaseActivity {
    private  static  List<TownChannelBean>  channels = new ArrayList<>();
    private Handler mHandler;

    /**
     * Returns an empty list in place of null. The field can become null when a successful response
     * carries no channels.
     */
    public static List<TownChannelBean> getChannels() {
        if(channels==null){
             channels = new ArrayList<>();
        }
        return channels;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        mHandler = new Handler();


        Api.channels( new ServiceCallBack<WrapTownChannel>() {

            @Override
            public void failed(int code, String msg, String debug) {
                // A failed request still moves on. The list keeps whatever it already held, which
                // is empty on a first launch.
                startMainActivity();
            }

            @Override
            public void success(RespBean bean, Response<WrapTownChannel> response) {
                // Replaces the shared list with the server's list, not merging into it.
                channels =  response.body().channels;
                startMainActivity();
            }
        });
        toStartLocation();
    }

    private void jumpActivity() {
          /*
        友盟推送
         */
        String data = getIntent().getStringExtra("data");

        // TextUtils.isEmpty covers both a missing extra and an empty one, so normal launches stop
        // here.
        if(TextUtils.isEmpty(data)) return;

        // Before anything is parsed, the red-dot broadcast is sent with state false and the stored
        // flag is set to "no". This clears the new-message marker even if the JSON later fails to
        // parse.
        Intent in = new Intent("mainredpoint");
        in.putExtra("state", false);
        sendBroadcast(in);

        SharePreferenceUtils.write("has_new_msg", "has_new_msg", "no");
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(data);
            // optString gives "" for a missing key, so absent fields become empty extras rather
            // than errors.
            String type = jsonObject.optString("type");
            String object_id = jsonObject.optString("object_id");
            String comment_time = jsonObject.optString("comment_time");
            String comment_content = jsonObject.optString("comment_content");
            String parentid = jsonObject.optString("parentid");
            String comment_id = jsonObject.optString("comment_id");
            String user_name = jsonObject.optString("user_name");
            String uid = jsonObject.optString("uid");
            String user_avatar = jsonObject.optString("user_avatar");
            String object_name = jsonObject.optString("object_name");

            // Type "40" with parentid "0" opens CaseDetailActivity. Any other type with parentid
            // "0" opens NewsH5Activity with "newsid". For example,
            // {"type":"40","parentid":"0","object_id":"12"} opens the case with casesid "12". A
            // parentid other than "0", including a missing one (""), opens CommentListActivity in
            // both branches.
            if("40".equals(type)){
                if("0".equals(parentid)){

                    Intent i = new Intent();
                    i.setClass(WelcomeActivity.this, CaseDetailActivity.class);
                    i.putExtra("casesid",object_id);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                }else{
                    Intent i = new Intent();
                    i.setClass(WelcomeActivity.this,CommentListActivity.class);
                    i.putExtra("type",type);
                    i.putExtra("object_id",object_id);
                    i.putExtra("comment_content",comment_content);
                    i.putExtra("comment_time",comment_time);
                    i.putExtra("parentid",parentid);
                    // like_num is always sent as an empty string, since the push data carries no
                    // such field.
                    i.putExtra("like_num","");
                    i.putExtra("user_avatar",user_avatar);
                    i.putExtra("comment_id",comment_id);
                    i.putExtra("user_name",user_name);
                    i.putExtra("uid",uid);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                }

            }else{
                if("0".equals(parentid)){

                    Intent i = new Intent();
                    i.setClass(WelcomeActivity.this, NewsH5Activity.class);
                    i.putExtra("newsid", object_id);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                }else{
                    Intent i = new Intent();
                    i.setClass(WelcomeActivity.this,CommentListActivity.class);
                    i.putExtra("type",type);
                    i.putExtra("object_id",object_id);
                    i.putExtra("comment_content",comment_content);
                    i.putExtra("comment_time",comment_time);
                    i.putExtra("parentid",parentid);
                    i.putExtra("like_num","");
                    i.putExtra("user_avatar",user_avatar);
                    i.putExtra("comment_id",comment_id);
                    i.putExtra("user_name",user_name);
                    i.putExtra("uid",uid);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                }

            }
        } catch (JSONException e) {
            // Only invalid JSON reaches here. No target screen opens, but MainActivity has already
            // been started.
            e.printStackTrace();
        }
    }

    void startMainActivity() {

        // The one-second delay keeps the splash visible. MainActivity is started before
        // jumpActivity so the push target opens on top of it, and finish() then removes the splash
        // from the back stack.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
                jumpActivity();
                finish();
            }
        }, 1000);
    }

}
