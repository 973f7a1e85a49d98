/*
 * Pager adapter that builds one result page for each disease entry in the list. Each page shows
 * one of two overlapping square regions: a result card (photo, name, similarity and a details
 * button) or a help card. Which card appears depends on whether the entry has a case key or name
 * and on its jumpFlag. The photo URL and crop ids given to the constructor are only forwarded when
 * a button opens another screen. Each page is a newly inflated view that serves as its own key.
 */
package com.selnotra.godargo.ui.town.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotra.godargo.R;
import com.selnotra.godargo.bean.wrap.WrapImage;
import com.selnotra.godargo.ui.center.ui.FeedBackActivity;
import com.selnotra.godargo.ui.town.ui.CaseDetailActivity;
import com.selnotra.godargo.utils.GlideApp;
import com.selnotra.godargo.utils.GlideCircleTransform;
import com.selnotra.godargo.utils.VwUtils;

import java.util.List;

public class MyVpAdapter extends PagerAdapter {
    private List<WrapImage.DiseasesBean> list;
    private Activity activity;
    /**
     * These three strings are not shown on the page; they go into the intents started from the
     * details and help buttons.
     */
    private String crop_photo_url;
    private String crops_id;
    private String crops_position_id;

    public MyVpAdapter(Activity activity, List<WrapImage.DiseasesBean> list, String crop_photo_url, String crops_id, String crops_position_id) {
        this.activity = activity;
        this.list = list;
        this.crop_photo_url = crop_photo_url;
        this.crops_id = crops_id;
        this.crops_position_id = crops_position_id;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    //实例化时加载视图
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = activity.getLayoutInflater().inflate(R.layout.item_picture_img, container, false);
        //给布局容器设置宽高
        View rlUpImg = view.findViewById(R.id.rl_up_img);//上半部显示结果区域

        View rlUpHelp = view.findViewById(R.id.rl_up_help);//上半部帮助区域

        // wKong is VwUtils.getSW(activity) less 100 dp converted by dp2px. Both regions get it as
        // width and height, so the result and help areas take the same square.
        int wKong = VwUtils.getSW(activity) - VwUtils.dp2px(activity, 100);
        int vWKong = VwUtils.getSW(activity);
        int hShang = VwUtils.dp2px(activity, 120);
        VwUtils.setVLWH(activity, rlUpImg, wKong, wKong);
        VwUtils.setVLWH(activity, rlUpHelp, wKong, wKong);

        ImageView iv_up_img = view.findViewById(R.id.iv_up_img);
        TextView tv_up_txt = view.findViewById(R.id.tv_up_txt);
        TextView tv_up_txt2 = view.findViewById(R.id.tv_up_txt2);
        TextView tv_up_detail = view.findViewById(R.id.tv_up_detail);

        TextView tv_up_none = view.findViewById(R.id.tv_up_none);
        TextView tv_up_help = view.findViewById(R.id.tv_up_help);

        final WrapImage.DiseasesBean disease = list.get(position);

        int jumpFlag = disease.getJumpFlag();

        // An entry with either a case key or a case name counts as a match. Only when both are
        // empty does the page fall through to the no-match help card.
        if (!TextUtils.isEmpty(disease.getCase_key()) || !TextUtils.isEmpty(disease.getCase_name())) {

            // jumpFlag 2 shows the help card with the case name instead of a result. Its button
            // invites another try and finishes the hosting activity.
            if (jumpFlag == 2) {
                // INVISIBLE rather than GONE keeps the hidden views' space, so the page layout
                // does not shift between the two cards.
                iv_up_img.setVisibility(View.INVISIBLE);
                tv_up_txt.setVisibility(View.INVISIBLE);
                tv_up_txt2.setVisibility(View.INVISIBLE);
                tv_up_detail.setVisibility(View.INVISIBLE);
                rlUpImg.setVisibility(View.INVISIBLE);

                rlUpHelp.setVisibility(View.VISIBLE);
                tv_up_none.setVisibility(View.VISIBLE);
                tv_up_none.setText(disease.getCase_name());

                tv_up_help.setVisibility(View.VISIBLE);
                tv_up_help.setText("再试试");
                tv_up_help.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        activity.finish();
                    }
                });

            } else {
                iv_up_img.setVisibility(View.VISIBLE);
                tv_up_txt.setVisibility(View.VISIBLE);
                tv_up_txt2.setVisibility(View.VISIBLE);
                tv_up_detail.setVisibility(View.VISIBLE);
                rlUpImg.setVisibility(View.VISIBLE);

                rlUpHelp.setVisibility(View.INVISIBLE);
                tv_up_none.setVisibility(View.INVISIBLE);
                tv_up_help.setVisibility(View.INVISIBLE);

                GlideApp.with(activity)
                        .load(disease.getCase_photo())
                        .transform(new GlideCircleTransform(activity))
                        .into(iv_up_img);
                tv_up_txt.setText(disease.getCase_name());

                tv_up_txt2.setText("相似度" + disease.getProbability());
                tv_up_detail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Hands CaseDetailActivity the case key, id, name and probability,
                        // together with the crop photo URL and the crop and position ids given to
                        // this adapter.
                        Intent intent = new Intent(activity, CaseDetailActivity.class);
                        intent.putExtra("casekey", disease.getCase_key());//just a key
                        intent.putExtra("crop_photo_url", crop_photo_url);
                        intent.putExtra("crops_id", crops_id);
                        intent.putExtra("crops_position_id", crops_position_id);
                        intent.putExtra("case_id", disease.getCase_id());
                        intent.putExtra("case_name", disease.getCase_name());
                        intent.putExtra("probability", disease.getProbability());
                        activity.startActivity(intent);
                    }
                });
            }
        } else {
            // With neither key nor name, the help card says none of the results fit and offers a
            // button that opens the feedback screen with 20 and the crop photo URL.
            iv_up_img.setVisibility(View.INVISIBLE);
            tv_up_txt.setVisibility(View.INVISIBLE);
            tv_up_txt2.setVisibility(View.INVISIBLE);
            tv_up_detail.setVisibility(View.INVISIBLE);
            rlUpImg.setVisibility(View.INVISIBLE);

            rlUpHelp.setVisibility(View.VISIBLE);
            tv_up_none.setVisibility(View.VISIBLE);
            tv_up_none.setText("以上结果都不对");

            tv_up_help.setVisibility(View.VISIBLE);
            tv_up_help.setText("请求专业指导");
            tv_up_help.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FeedBackActivity.startFeedBackActivity(activity, 20, crop_photo_url);
                }
            });
        }


        // The page fills the container, and returning the view makes it the key that
        // isViewFromObject checks.
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return view;
    }

    //销毁页面
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    //判断instantiateItem(ViewGroup, int)函数所返回来的Key与一个页面视图是否是 原先的那个
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
