// Stand-in for MultiStateLayout (cn.isif.msl): a FrameLayout that shows its content or an error, empty or loading view, one at a time.
package cn.isif.msl;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

/**
 * States: 0 content, 1 error, 2 empty, 3 loading; content shows first.
 * Layout convention: the XML children are the content; the other states are layouts named by three
 * attributes on the tag, any namespace prefix (the app declares them in values/attrs.xml as
 * {@code <attr name="msl_errorView" format="reference"/>} and likewise msl_emptyView, msl_loadingView):
 * {@code app:msl_errorView="@layout/..." app:msl_emptyView="@layout/..." app:msl_loadingView="@layout/..."}.
 * A state's layout is inflated into this layout the first time the state is set, and the listener's
 * onStateInflated(state, view) is called right then, with the view already attached (so
 * Activity.findViewById finds its views). A state without a layout just hides the content.
 * While the content shows, scrolling questions (SwipeRefreshLayout's) go to the content.
 */
public class MultiStateLayout extends FrameLayout {

    public interface StateListener {
        void onStateChanged(int state);

        void onStateInflated(int state, View inflatedView);
    }

    private static final String[] ATTRS = {null, "msl_errorView", "msl_emptyView", "msl_loadingView"};

    private final SparseIntArray layouts = new SparseIntArray();
    private final SparseArray<View> stateViews = new SparseArray<>();
    private StateListener listener;
    private int state = 0;

    public MultiStateLayout(Context context) {
        this(context, null);
    }

    public MultiStateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                for (int s = 1; s < ATTRS.length; s++) {
                    if (ATTRS[s].equals(attrs.getAttributeName(i))) {
                        layouts.put(s, attrs.getAttributeResourceValue(i, 0));
                    }
                }
            }
        }
    }

    public void setStateListener(StateListener listener) {
        this.listener = listener;
    }

    public void setViewState(int newState) {
        View shown = null;
        if (newState != 0) {
            shown = stateViews.get(newState);
            if (shown == null && layouts.get(newState) != 0) {
                shown = LayoutInflater.from(getContext()).inflate(layouts.get(newState), this, false);
                addView(shown);
                stateViews.put(newState, shown);
                if (listener != null) {
                    listener.onStateInflated(newState, shown);
                }
            }
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean isStateView = stateViews.indexOfValue(child) >= 0;
            child.setVisibility((isStateView ? child == shown : newState == 0) ? VISIBLE : GONE);
        }
        if (newState != state) {
            state = newState;
            if (listener != null) {
                listener.onStateChanged(newState);
            }
        }
    }

    @Override
    public boolean canScrollVertically(int direction) {
        if (state != 0) {
            return false;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == VISIBLE && stateViews.indexOfValue(child) < 0 && child.canScrollVertically(direction)) {
                return true;
            }
        }
        return false;
    }
}
