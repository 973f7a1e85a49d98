/*
 * Tab host in which one chosen tag never becomes the selected tab: choosing it switches straight
 * back to the last other tab. setNoTabChangedTag sets that tag, and onTabChanged records each
 * other tag as current.
 */
package com.selnotra.godargo.ui;

import android.content.Context;
import android.support.v4.app.FragmentTabHost;
import android.util.AttributeSet;

public class MyFragmentTabHost extends FragmentTabHost {

    private String mNoTabChangedTag;
    private String mCurrentTag;

    public MyFragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public MyFragmentTabHost(Context context) {
        super(context);
    }
    @Override
    public void onTabChanged(String tag) {
        // mCurrentTag stays null until another tab has been selected once.
        if (tag.equals(mNoTabChangedTag)) {
            setCurrentTabByTag(mCurrentTag);
        } else {
            super.onTabChanged(tag);
            mCurrentTag = tag;
        }
    }
    public void setNoTabChangedTag(String tag) {
        this.mNoTabChangedTag = tag;
    }
}
