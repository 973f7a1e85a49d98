/*
 * Shows the channels whose type is "infomation" as swipeable tabbed pages, with a search button on
 * top. onCreate picks those channels out of the list WelcomeActivity holds. onActivityCreated then
 * builds one TownsFragment per picked channel and wires the ViewPager, the SlidingTabLayout and
 * the search icon together. Both the channel list and the page list are filtered by the same type
 * test, so index i of each refers to the same channel. The adapter titles and the search button
 * rely on that alignment.
 */
package com.selnotra.godargo.ui.ask;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.flyco.tablayout.SlidingTabLayout;
import com.selnotra.godargo.BaseHomeFragment;
import com.selnotra.godargo.R;
import com.selnotra.godargo.WelcomeActivity;
import com.selnotra.godargo.bean.TownChannelBean;
import com.selnotra.godargo.ui.town.TownsFragment;
import com.selnotra.godargo.ui.town.ui.SearchActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Dargo
 * 问诊
 */
public class AskFragment extends BaseHomeFragment {
    ViewPager vp;
    TownPagerAdapter townPagerAdapter;
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    /**
     * Filled in onCreate, which runs before onActivityCreated reads it. The adapter holds this
     * same list by reference.
     */
    private List<TownChannelBean> townChannelBeans = new ArrayList<>();
    View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view rebuilds. A reused view may still be attached to
        // its previous container, so it is detached first; returning it while it has a parent
        // would make the framework throw, because a view can have only one parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_town, container, false);
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Cleared so that a repeated onActivityCreated on the same instance rebuilds the pages
        // instead of appending duplicates.
        mFragments.clear();
        for (int i = 0; i < townChannelBeans.size(); i++) {
            TownChannelBean townChannelBean = townChannelBeans.get(i);
            String channelId = townChannelBean.getChannelId();
            String type = townChannelBean.getType();
            String style = townChannelBean.getStyle();
            // Every bean in townChannelBeans already passed this test in onCreate. So exactly one
            // page is added per bean, and page i belongs to channel i.
            if ("infomation".equals(type)) {
                mFragments.add(TownsFragment.newInstance(channelId, style, type));
            }
        }
        vp = getView().findViewById(R.id.vp);
        // The child fragment manager is used because the pages are nested inside this fragment.
        townPagerAdapter = new TownPagerAdapter(getChildFragmentManager(), mFragments, townChannelBeans);
        vp.setAdapter(townPagerAdapter);
        SlidingTabLayout tabLayout = getView().findViewById(R.id.tl_10);
        tabLayout.setViewPager(vp);
        getView().findViewById(R.id.iv_search_top).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no channels, townChannelBeans.get(0) throws IndexOutOfBoundsException. The
                // catch then shows the toast instead of opening search.
                try {
                    int currentItem = vp.getCurrentItem();
                    TownChannelBean townChannelBean = townChannelBeans.get(currentItem);
                    Intent intent = new Intent(getActivity(), SearchActivity.class);
                    intent.putExtra("searchchannel", townChannelBean);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("频道建设中 请耐心等待...");
                }
            }
        });
    }

    private class TownPagerAdapter extends FragmentPagerAdapter {
        private ArrayList<Fragment> mFragments = new ArrayList<>();
        private List<TownChannelBean> townChannelBeans = new ArrayList<>();

        /**
         * Keeps references to the fragment's own lists, not copies. The page count follows
         * mFragments, and each title comes from the bean at the same position.
         */
        TownPagerAdapter(FragmentManager fm, ArrayList<Fragment> mFragments, List<TownChannelBean> townChannelBeans) {
            super(fm);
            this.mFragments = mFragments;
            this.townChannelBeans = townChannelBeans;
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Works only while townChannelBeans is at least as long as mFragments, which the
            // shared filter guarantees.
            return townChannelBeans.get(position).getChannelName();
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cleared first so that a second onCreate does not double the channel list.
        townChannelBeans.clear();
        List<TownChannelBean> channels = WelcomeActivity.getChannels();
        for (int i = 0; i < channels.size(); i++) {
            TownChannelBean townChannelBean = channels.get(i);
            String type = townChannelBean.getType();
            if ("infomation".equals(type)) {
                townChannelBeans.add(townChannelBean);
            }
        }
    }

}
