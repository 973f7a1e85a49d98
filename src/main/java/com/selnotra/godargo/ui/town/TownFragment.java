/*
 * Builds the market tab. In onCreate it keeps only the market-type channels from
 * WelcomeActivity.getChannels(). Once the activity exists, it makes one TownsFragment page per
 * kept channel and binds the pages to a ViewPager with a sliding tab strip. townChannelBeans and
 * mFragments share positions, so tab titles, pages and the search button's channel lookup line up
 * by index. The root view is cached and detached from any old parent, so it can be returned again
 * on later view creations.
 */
package com.selnotra.godargo.ui.town;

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
import com.selnotra.godargo.ui.town.ui.SearchActivity;

import java.util.ArrayList;
import java.util.List;

public class TownFragment extends BaseHomeFragment {
    View rootView;
    /**
     * Pages in tab order: entry i is the page for townChannelBeans entry i.
     */
    private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
    TownPagerAdapter townPagerAdapter;
    ViewPager vp;
    /**
     * The market channels kept in onCreate. The adapter reads tab titles from it by position, and
     * the search button uses it to find the current channel.
     */
    private List<TownChannelBean> townChannelBeans = new ArrayList<TownChannelBean>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cleared before filling, so running onCreate again on this instance does not append
        // duplicate channels.
        townChannelBeans.clear();
        List<TownChannelBean> channels = WelcomeActivity.getChannels();
        for (int i = 0; i < channels.size(); i++) {
            TownChannelBean channel = channels.get(i);
            String type = channel.getType();
            // equals is called on the constant, so a channel with a null type is skipped instead
            // of throwing.
            if (TownChannelType.CHANNEL_TYPE_MARKET.equals(type)) {
                townChannelBeans.add(channel);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated only once and reused on later calls, so widgets and listeners set
        // on it persist.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_town, container, false);
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        // A cached view may still be attached to its old container. It has to be removed first,
        // because Android throws when adding a view that already has a parent.
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Cleared so a repeated onActivityCreated rebuilds the pages instead of doubling them.
        mFragments.clear();
        for (int i = 0; i < townChannelBeans.size(); i++) {
            TownChannelBean channel = townChannelBeans.get(i);
            String channelId = channel.getChannelId();
            String type = channel.getType();
            String style = channel.getStyle();
            // This is the same market filter as in onCreate, so each kept channel yields exactly
            // one page and the positions stay aligned with townChannelBeans.
            if (TownChannelType.CHANNEL_TYPE_MARKET.equals(type)) {
                mFragments.add(TownsFragment.newInstance(channelId, style, type));
            }
        }
        vp = getView().findViewById(R.id.vp);
        // The child fragment manager makes the pages children of this fragment. The adapter
        // receives these same list objects, so the two lists must stay index-aligned.
        townPagerAdapter = new TownPagerAdapter(getChildFragmentManager(), mFragments, townChannelBeans);
        vp.setAdapter(townPagerAdapter);
        SlidingTabLayout tl_10 = getView().findViewById(R.id.tl_10);
        // The tab strip takes its labels from the adapter's getPageTitle and follows the pager's
        // current page.
        tl_10.setViewPager(vp);
        getView().findViewById(R.id.iv_search_top).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no market channels, get(0) on the empty list throws
                // IndexOutOfBoundsException. The catch turns that into the "channel under
                // construction" toast instead of opening search.
                try {
                    int currentItem = vp.getCurrentItem();
                    TownChannelBean searchChannel = townChannelBeans.get(currentItem);
                    Intent intent = new Intent(getActivity(), SearchActivity.class);
                    intent.putExtra("searchchannel", searchChannel);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("频道建设中 请耐心等待...");
                }
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Stores the visibility in the hidden field inherited from BaseHomeFragment.
        this.hidden = hidden;
    }

    /**
     * getItem returns the prebuilt TownsFragment instances rather than creating new ones. getCount
     * and getPageTitle read the two shared lists by the same position.
     */
    private class TownPagerAdapter extends FragmentPagerAdapter {
        private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
        private List<TownChannelBean> townChannelBeans = new ArrayList<TownChannelBean>();

        TownPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments, List<TownChannelBean> townChannelBeans) {
            super(fm);
            this.mFragments = fragments;
            this.townChannelBeans = townChannelBeans;
        }

        @Override
        public int getCount() {
            // The count comes from the pages. getPageTitle therefore assumes townChannelBeans is
            // at least as long, which the shared filter guarantees.
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return townChannelBeans.get(position).getChannelName();
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }
    }
}
