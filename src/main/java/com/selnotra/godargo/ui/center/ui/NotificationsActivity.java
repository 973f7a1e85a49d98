/*
 * Hosts three notification tabs in a ViewPager under a SlidingTabLayout: system messages, plus
 * likes and comments for the user id passed in the launch intent. initData builds the fragment
 * list before initView hands it to the pager adapter, so the two must run in that order.
 */
package com.selnotra.godargo.ui.center.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.flyco.tablayout.SlidingTabLayout;
import com.selnotra.godargo.BaseActivity;
import com.selnotra.godargo.R;
import com.selnotra.godargo.ui.center.LikesFragment;
import com.selnotra.godargo.ui.center.NotificationFragment;
import com.selnotra.godargo.ui.center.UserCommentsFragment;

import java.util.ArrayList;
import java.util.List;

public class NotificationsActivity extends BaseActivity {
    SlidingTabLayout slidingTabTitle;
    ViewPager mViewPager;
    /**
     * Tab titles are looked up by page position, so their order has to match the order in which
     * fragments are added in initData.
     */
    static final String[] titles = {"系统消息", "点赞", "评论"};
    String uid;
    List<Fragment> fragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);
        initData();
        initView();
    }

    void initData() {
        uid = getIntent().getStringExtra("uid");
        fragments = new ArrayList<Fragment>();
        // The system messages tab is created with an empty argument rather than the uid.
        fragments.add(NotificationFragment.newInstance(""));//系统消息
        fragments.add(LikesFragment.newInstance(uid));//点赞
        fragments.add(UserCommentsFragment.newInstance(uid));//评论
    }

    void initView() {
        slidingTabTitle = findViewById(R.id.stl_titles);
        mViewPager = findViewById(R.id.vp);
        NotificationsAdapter adapter = new NotificationsAdapter(getSupportFragmentManager(), fragments);
        mViewPager.setAdapter(adapter);
        slidingTabTitle.setViewPager(mViewPager);
    }

    public void quit(View view) {
        finish();
    }

    /**
     * Launch helper that stores uid under the "uid" key, which initData reads back.
     */
    public static void startNotificationsActivity(Context context, String uid) {
        Intent intent = new Intent(context, NotificationsActivity.class);
        intent.putExtra("uid", uid);
        context.startActivity(intent);
    }

    private class NotificationsAdapter extends FragmentPagerAdapter {
        private List<Fragment> mFragments = new ArrayList<>();

        NotificationsAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            mFragments = fragments;
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Indexes titles directly, so a fourth fragment without a fourth title would throw an
            // ArrayIndexOutOfBoundsException.
            return titles[position];
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }
    }
}
