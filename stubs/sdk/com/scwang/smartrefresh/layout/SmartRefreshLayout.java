/* Stand-in for SmartRefreshLayout 1.1.x (com.scwang.smartrefresh.layout): a ViewGroup that lays out its content
 * child at full size. A downward drag (with the content at its top) starts a refresh, an upward drag (with the
 * content at its bottom) starts loading more; the header or footer shows until finishRefresh/finishLoadMore.
 * Over-scroll effects and automatic load-more are not drawn or done by this stand-in. */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {
    /** How far (in dp, after the drag rate) a drag must go to start a refresh or a load. */
    private static final int PULL_THRESHOLD_DP = 50;

    private View header;
    private View footer;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private float dragRate = 0.5f;
    private boolean enableRefresh = true;
    private boolean enableLoadMore;
    private boolean loadMoreWhenContentNotFull = true;
    private boolean pureScrollMode;
    private boolean disableContentWhenRefresh;
    private boolean disableContentWhenLoading;
    private boolean refreshing;
    private boolean loading;
    private float downY;
    private boolean pulled;

    public SmartRefreshLayout(Context context) {
        super(context);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragRate(float rate) {
        dragRate = rate;
    }

    public void setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
    }

    public void setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
    }

    public void setEnableAutoLoadMore(boolean enabled) {
        // loading more always takes a pull here
    }

    public void setEnableOverScrollBounce(boolean enabled) {
        // no over-scroll is drawn here
    }

    public void setEnableOverScrollDrag(boolean enabled) {
        // no over-scroll is drawn here
    }

    public void setEnableLoadMoreWhenContentNotFull(boolean enabled) {
        loadMoreWhenContentNotFull = enabled;
    }

    public void setEnablePureScrollMode(boolean enabled) {
        pureScrollMode = enabled;
    }

    public void setDisableContentWhenRefresh(boolean disable) {
        disableContentWhenRefresh = disable;
    }

    public void setDisableContentWhenLoading(boolean disable) {
        disableContentWhenLoading = disable;
    }

    /**
     * Takes any View here, while the library's setRefreshHeader takes a RefreshHeader.
     */
    public void setRefreshHeader(View header) {
        setRefreshHeader(header, 0, 0);
    }

    /** A width or height of 0 keeps the default (full width, own height). */
    public void setRefreshHeader(View header, int width, int height) {
        this.header = replaceIndicator(this.header, header, width, height, refreshing);
    }

    public void setRefreshFooter(View footer) {
        setRefreshFooter(footer, 0, 0);
    }

    public void setRefreshFooter(View footer, int width, int height) {
        this.footer = replaceIndicator(this.footer, footer, width, height, loading);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    /**
     * Hides the header at once here, while the library animates it back out of view.
     */
    public void finishRefresh() {
        refreshing = false;
        showIndicator(header, false);
    }

    public void finishRefresh(int delayed) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                finishRefresh();
            }
        }, delayed);
    }

    public void finishLoadMore() {
        loading = false;
        showIndicator(footer, false);
    }

    private View replaceIndicator(View old, View indicator, int width, int height, boolean shown) {
        if (old != null) {
            removeView(old);
        }
        addView(indicator, new LayoutParams(width > 0 ? width : LayoutParams.MATCH_PARENT,
                height > 0 ? height : LayoutParams.WRAP_CONTENT));
        indicator.setVisibility(shown ? VISIBLE : GONE);
        return indicator;
    }

    private void showIndicator(View indicator, boolean shown) {
        if (indicator != null) {
            indicator.setVisibility(shown ? VISIBLE : GONE);
        }
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != header && child != footer) {
                return child;
            }
        }
        return null;
    }

    /**
     * The content and header never follow the finger here, while the library drags them with the
     * gesture.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if ((refreshing && disableContentWhenRefresh) || (loading && disableContentWhenLoading)) {
            return true;
        }
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            pulled = false;
        } else if (pulled) {
            return true;
        } else if ((action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) && pull(ev.getY() - downY)) {
            pulled = true;
            // The content loses the rest of this gesture.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.dispatchTouchEvent(cancel);
            cancel.recycle();
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /** Starts a refresh or a load when the drag has gone far enough; returns whether it did. */
    private boolean pull(float dy) {
        if (refreshing || loading || pureScrollMode) {
            return false;
        }
        float offset = dy * dragRate;
        float threshold = PULL_THRESHOLD_DP * getResources().getDisplayMetrics().density;
        View content = content();
        boolean atTop = content == null || !content.canScrollVertically(-1);
        boolean atBottom = content == null || !content.canScrollVertically(1);
        // Starts the refresh or load mid-drag as soon as the threshold is passed, while the
        // library starts it only when the finger is released past that point.
        if (offset > threshold && enableRefresh && atTop) {
            refreshing = true;
            showIndicator(header, true);
            if (refreshListener != null) {
                refreshListener.onRefresh(this);
            }
            return true;
        }
        if (offset < -threshold && enableLoadMore && atBottom && (!atTop || loadMoreWhenContentNotFull)) {
            loading = true;
            showIndicator(footer, true);
            if (loadMoreListener != null) {
                loadMoreListener.onLoadMore(this);
            }
            return true;
        }
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        int innerWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        int innerHeight = Math.max(0, height - getPaddingTop() - getPaddingBottom());
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            if (child == header || child == footer) {
                measureChild(child, widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
            } else {
                child.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.EXACTLY));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int bottom = b - t - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int childTop = child == header ? top : child == footer ? bottom - child.getMeasuredHeight() : top;
            child.layout(left, childTop, left + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
        }
    }
}
