package com.selnotra.godargo;

import android.support.v4.app.Fragment;
import android.widget.Toast;

/**
 * Base of the home tabs and the list fragments.
 */
public class BaseHomeFragment extends Fragment {
    /**
     * Mirrors the last onHiddenChanged value: true while the tab is hidden.
     */
    protected boolean hidden;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
    }

    public void showToast(String msg) {
        if (getContext() != null) {
            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }
}
