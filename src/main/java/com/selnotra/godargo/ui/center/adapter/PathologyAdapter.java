/*
 * Binds case records into rows. Each row shows a rounded crop photo, the crop and case names, a
 * view count, and the creation day and month. Tapping the photo opens CaseDetailActivity with the
 * record's limitId. Tapping the more icon opens a confirm dialog whose buttons are handled by this
 * adapter's onClick. Confirming sends a delete request for the case taken from the tapped row. On
 * success it removes that row and saves a "reflash" cache entry. getDay and getMonth turn the
 * seconds timestamp into two-digit text.
 */
package com.selnotra.godargo.ui.center.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import cn.isif.alibs.utils.ALog;
import cn.isif.alibs.utils.ScreenUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selnotra.godargo.R;
import com.selnotra.godargo.bean.PathologyBean;
import com.selnotra.godargo.cache.CacheData;
import com.selnotra.godargo.cache.CacheManager;
import com.selnotra.godargo.net.RespBean;
import com.selnotra.godargo.net.Response;
import com.selnotra.godargo.net.ServiceCallBack;
import com.selnotra.godargo.remote.Api;
import com.selnotra.godargo.ui.event.MessageEvent;
import com.selnotra.godargo.ui.town.ui.CaseDetailActivity;
import com.selnotra.godargo.utils.GlideApp;
import com.selnotra.godargo.utils.ShowMessage;
import com.selnotra.godargo.view.GlideRoundTransform;

import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

public class PathologyAdapter extends BaseQuickAdapter<PathologyBean, BaseViewHolder> implements View.OnClickListener {

    int rrlAreaWidth = -1;
    int useWidth;
    int sWidth = ScreenUtils.getScreenWidth();
    /**
     * Holds the dialog most recently built by initDialog, which both dialog buttons dismiss.
     */
    AlertDialog myDialog;
    String uid;
    /**
     * case_id and position are set by a row's delete tap and read when confirm is pressed, so only
     * one pending deletion exists at a time.
     */
    private String case_id;
    private int position;
    Activity activity;

    /**
     * uid is sent with every delete request; activity is the context for the photo's
     * rounded-corner transform.
     */
    public PathologyAdapter(int layoutResId, String uid, Activity activity) {
        super(layoutResId);
        this.uid = uid;
        this.activity = activity;

    }

    @Override
    protected void convert(BaseViewHolder helper, PathologyBean item) {
        helper.getView(R.id.ll_calendar);
        helper.getView(R.id.rrl_area);

        ImageView iv_pathology_photo = helper.getView(R.id.iv_pathology_photo);

        GlideApp.with(mContext).load(item.crop_photo_url)
                .placeholder(R.mipmap.placeholder_lnd)
                .error(R.mipmap.placeholder_lnd)
                .transform(new GlideRoundTransform(activity, 10))
                .into(iv_pathology_photo);


        helper.setText(R.id.tv_title, item.crops_name);
        helper.setText(R.id.tv_view_count, item.views + " 人看过");
        helper.setText(R.id.tv_case_name, item.case_name);
        // ctime must be a numeric string of seconds, or Long.valueOf throws NumberFormatException
        // while binding.
        helper.setText(R.id.tv_day, getDay(item.ctime));
        helper.setText(R.id.tv_month, getMonth(item.ctime) + "月");

        iv_pathology_photo.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, CaseDetailActivity.class);
                        intent.putExtra("casesid", item.limitId);
                        mContext.startActivity(intent);
                    }
                }
        );


        //删除病例
        ImageView iv_del = helper.getView(R.id.iv_more);
        iv_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initDialog("是否删除病例", "确认");
                // The layout position is read at tap time rather than at bind time, so it reflects
                // where the row sits after earlier removals.
                position = helper.getLayoutPosition();
                case_id = item.limitId;

            }
        });
    }

    /**
     * Builds a new dialog on every call and replaces the field, then loads layout_tips into its
     * window. Both buttons report to this adapter's onClick, which tells them apart by view id.
     */
    private void initDialog(String tips, String sureText) {
        myDialog = new AlertDialog.Builder(mContext).create();
        myDialog.show();
        myDialog.setCanceledOnTouchOutside(true);
        Window window = myDialog.getWindow();
        window.setContentView(R.layout.layout_tips);
        TextView tv_sure = window.findViewById(R.id.text_sure);
        tv_sure.setText(sureText);
        TextView tv_cancel = window.findViewById(R.id.text_cancel);
        TextView text_tips = window.findViewById(R.id.tv_tips);
        text_tips.setText(tips);
        tv_sure.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
    }

    /**
     * UNSPECIFIED specs with size 0 put no limit on the view, so the returned width is the width
     * the view wants for its content.
     */
    int measureLayout(View view) {
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        view.measure(w, h);
        return view.getMeasuredWidth();
    }

    //取得秒级时间戳对应的日历字段
    public int getTime(long time, int field) {

        // The seconds value becomes milliseconds for Date, and Calendar reads it in the device's
        // default time zone.
        Date date = new Date(time * 1000);
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal.get(field);
    }

    public String getMonth(String time) {
        int month = getTime(Long.valueOf(time), Calendar.MONTH);
        // Calendar.MONTH counts from 0, so it is incremented before padding: field 2 becomes 3 and
        // returns "03", and field 10 returns "11".
        if (++month < 10) {
            return "0" + month;
        } else {
            return month + "";
        }
    }

    public String getDay(String time) {
        int day = getTime(Long.valueOf(time), Calendar.DAY_OF_MONTH);
        // DAY_OF_MONTH already starts at 1, so it is only padded: 7 returns "07" and 25 returns
        // "25".
        if (day < 10) {
            return "0" + day;
        } else {
            return day + "";
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.text_cancel:
                myDialog.dismiss();
                break;
            case R.id.text_sure:
                ALog.e("case_id==" + case_id);
                // On failure the server message is shown as a toast and the dialog closes, leaving
                // the row in place. On success the row is removed only after the server confirms.
                Api.delCaseById(uid, case_id, new ServiceCallBack() {
                    @Override
                    public void failed(int code, String msg, String detail) {
                        ShowMessage.showToast(mContext, msg);
                        myDialog.dismiss();
                    }

                    @Override
                    public void success(RespBean respBean, Response response) {
                        // BaseQuickAdapter.remove drops the item at this position from the data
                        // and notifies the list.
                        remove(position);
                        ALog.e("del==" + position);
                        myDialog.dismiss();
                        CacheManager.getInstance().saveCache(new CacheData<String>("reflash", "reflash"));
                    }
                });
                break;
        }
    }

    /**
     * Posts a "modify_user_info" event on the default EventBus from a new thread. Subscribers
     * using the posting thread mode therefore run off the main thread.
     */
    public void loadData() {
        Thread thread = new Thread(){
            @Override
            public void run() {
                super.run();
                MessageEvent messageEvent = new MessageEvent("modify_user_info");
                EventBus.getDefault().post(messageEvent);
            }
        };
        thread.start();
    }
}
