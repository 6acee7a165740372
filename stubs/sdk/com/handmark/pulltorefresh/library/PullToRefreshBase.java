/*
 * Stand-in for handmark's Android-PullToRefresh library (com.handmark.pulltorefresh.library, not served by any
 * registry): a view that holds a refreshable view (a list) under a loading row. Pulling down at the top of the
 * list, or up at its end when the mode is BOTH, shows the loading row and calls the app's OnRefreshListener2;
 * onRefreshComplete() hides the row again. The loading row is not a row of the list, so the positions the list
 * hands to item-click listeners are the rows' own. The layout may set the mode as the library's attribute
 * ptrMode ("both"). Only the members the app calls.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout implements ILoadingLayout {

    public enum Mode { PULL_FROM_START, BOTH }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final TextView loading;
    protected final T refreshableView;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> listener;
    private boolean refreshing;
    private float downY;
    private CharSequence lastUpdated = "";

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        int ptrMode = getResources().getIdentifier("ptrMode", "attr", context.getPackageName());
        if (ptrMode != 0) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{ptrMode});
            if (a.getInt(0, 1) == 3) {
                mode = Mode.BOTH;
            }
            a.recycle();
        }
        setOrientation(VERTICAL);
        loading = new TextView(context);
        loading.setVisibility(GONE);
        addView(loading, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        refreshableView = createRefreshableView(context, attrs);
        // The list is added directly as child 1. The library wraps it in a FrameLayout between its
        // header and footer.
        addView(refreshableView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener = listener;
    }

    public ILoadingLayout getLoadingLayoutProxy() {
        return this;
    }

    @Override
    public void setLastUpdatedLabel(CharSequence label) {
        lastUpdated = label;
        loading.setText("正在刷新...  最后更新: " + label);
    }

    public void onRefreshComplete() {
        refreshing = false;
        loading.setVisibility(GONE);
    }

    /** The distance a finger must pull, in pixels. */
    private float pullDistance() {
        // A fixed 48dp threshold here. The library compares the pull, damped by friction, against
        // its header's height.
        return 48 * getResources().getDisplayMetrics().density;
    }

    /** +1 for a pull down at the top, -1 for a pull up at the end, 0 for none. */
    private int pull(MotionEvent ev) {
        float dy = ev.getY() - downY;
        if (refreshing) {
            return 0;
        }
        if (dy > pullDistance() && isReadyForPullStart()) {
            return 1;
        }
        if (dy < -pullDistance() && mode == Mode.BOTH && isReadyForPullEnd()) {
            return -1;
        }
        return 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            return false;
        }
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && pull(ev) != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            int direction = pull(ev);
            if (direction != 0) {
                refreshing = true;
                loading.setText((direction > 0 ? "正在刷新..." : "正在加载...") + "  最后更新: " + lastUpdated);
                loading.setVisibility(VISIBLE);
                if (listener != null) {
                    if (direction > 0) {
                        listener.onPullDownToRefresh(this);
                    } else {
                        listener.onPullUpToRefresh(this);
                    }
                }
            }
        }
        return true;
    }
}
