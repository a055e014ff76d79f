/*
 * Adds pull-down-to-refresh and pull-up-to-load-more to a ListView, using a header whose inner
 * height follows the drag and a footer whose bottom padding follows it. onTouchEvent scales finger
 * movement by OFFSET_RATIO and, on release past mThreshold, calls the listener's onRefresh or
 * onLoadMore. mRefreshing and mLoading keep each call from firing again until the owner calls
 * stopRefresh or stopLoadMore. Load-more stays off until setPullLoadEnable(true), and the listener
 * must be set before any pull passes the threshold or the footer is tapped.
 */
package com.teltavo.jiuaiqu.ui.ex;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/** 支持下拉刷新和上拉加载更多的ListView */
public class XListView extends ListView {

    public interface IXListViewListener {
        void onRefresh();
        void onLoadMore();
    }

    /**
     * Finger movement is divided by this, so a 90-pixel drag moves the header or footer by 50
     * pixels.
     */
    private static final float OFFSET_RATIO = 1.8f;

    private IXListViewListener mListener;
    private LinearLayout mHeaderContent;
    private TextView mHeaderState;
    private TextView mHeaderTime;
    private LinearLayout mFooterContent;
    private TextView mFooterState;

    /**
     * This is 60dp in pixels: on a screen of density 2 the header must be pulled past 120 pixels
     * to trigger a refresh.
     */
    private int mThreshold;
    private float mLastY;
    private float mHeaderPull;
    private float mFooterPull;
    private boolean mRefreshing;
    private boolean mLoading;
    private boolean mPullLoadEnable;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mThreshold = (int) (60 * context.getResources().getDisplayMetrics().density);

        // 头部: 外层随内容包裹, 内层高度随下拉距离变化
        LinearLayout header = new LinearLayout(context);
        mHeaderContent = new LinearLayout(context);
        mHeaderContent.setOrientation(LinearLayout.VERTICAL);
        mHeaderContent.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        mHeaderState = newText(context, "下拉刷新");
        mHeaderTime = newText(context, "");
        mHeaderTime.setVisibility(View.GONE);
        mHeaderContent.addView(mHeaderState);
        mHeaderContent.addView(mHeaderTime);
        // The inner header starts at height 0, so the header takes no space until it is pulled.
        header.addView(mHeaderContent, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0));
        // Added from the constructor, before any adapter can be set, and not selectable; it takes
        // list position 0, so getCount includes the header and the footer.
        addHeaderView(header, null, false);

        LinearLayout footer = new LinearLayout(context);
        mFooterContent = new LinearLayout(context);
        mFooterContent.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        mFooterState = newText(context, "加载更多");
        // The footer text's padding is a fifth of the threshold, which is 12dp above and below.
        int pad = mThreshold / 5;
        mFooterState.setPadding(0, pad, 0, pad);
        mFooterContent.addView(mFooterState);
        // Hidden until setPullLoadEnable(true) shows it.
        mFooterContent.setVisibility(View.GONE);
        // A tap on the footer loads more through the same guards as a pull does.
        mFooterContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        footer.addView(mFooterContent, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        addFooterView(footer, null, false);
    }

    private static TextView newText(Context context, String text) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        return tv;
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    public void setPullLoadEnable(boolean enable) {
        mPullLoadEnable = enable;
        mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void stopRefresh() {
        mRefreshing = false;
        mHeaderPull = 0;
        mHeaderState.setText("下拉刷新");
        // Collapses the header back to zero height after a refresh.
        setHeaderHeight(0);
    }

    public void stopLoadMore() {
        mLoading = false;
        mFooterPull = 0;
        mFooterState.setText("加载更多");
        setFooterPull(0);
    }

    public void setRefreshTime(String time) {
        mHeaderTime.setText("上次更新: " + time);
        mHeaderTime.setVisibility(View.VISIBLE);
    }

    private void setHeaderHeight(int height) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContent.getLayoutParams();
        lp.height = height;
        mHeaderContent.setLayoutParams(lp);
    }

    private void setFooterPull(int pull) {
        mFooterContent.setPadding(0, 0, 0, pull);
    }

    private void startLoadMore() {
        // Does nothing while load-more is disabled or an earlier load is still running; mLoading
        // stays set until stopLoadMore clears it.
        if (!mPullLoadEnable || mLoading) {
            return;
        }
        mLoading = true;
        mFooterState.setText("正在加载...");
        mListener.onLoadMore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // Raw screen coordinates are used so that the deltas don't shift as the header resizes
            // the list under the finger.
            mLastY = ev.getRawY();
            break;
        case MotionEvent.ACTION_MOVE:
            float delta = ev.getRawY() - mLastY;
            mLastY = ev.getRawY();
            // The header follows the drag only while the first position is visible, and keeps
            // following upward drags while it is open, so pushing up shrinks it to zero before the
            // list scrolls.
            if (getFirstVisiblePosition() == 0 && (mHeaderPull > 0 || delta > 0)) {
                // With mHeaderPull 0 and a delta of 180, the pull becomes 100; a later delta of
                // -360 would give -100, which is clamped to 0.
                mHeaderPull = Math.max(0, mHeaderPull + delta / OFFSET_RATIO);
                setHeaderHeight((int) mHeaderPull);
                if (!mRefreshing) {
                    mHeaderState.setText(mHeaderPull > mThreshold ? "松开刷新" : "下拉刷新");
                }
                // Keeps the list pinned at the top while the header grows.
                setSelection(0);
            } else if (mPullLoadEnable && getLastVisiblePosition() == getCount() - 1
                    && (mFooterPull > 0 || delta < 0)) {
                // Dragging up gives a negative delta, so subtracting it grows the pull; a delta of
                // -90 adds 50 pixels of bottom padding.
                mFooterPull = Math.max(0, mFooterPull - delta / OFFSET_RATIO);
                setFooterPull((int) mFooterPull);
                if (!mLoading) {
                    mFooterState.setText(mFooterPull > mThreshold ? "松开加载更多" : "加载更多");
                }
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // A release past the threshold starts one refresh; while refreshing, the header then
            // stays open at exactly mThreshold, otherwise it collapses to 0.
            if (mHeaderPull > mThreshold && !mRefreshing) {
                mRefreshing = true;
                mHeaderState.setText("正在刷新...");
                mListener.onRefresh();
            }
            if (mHeaderPull > 0) {
                mHeaderPull = mRefreshing ? mThreshold : 0;
                setHeaderHeight((int) mHeaderPull);
            }
            // Unlike the header, the footer always springs back on release; a running load shows
            // only in its text.
            if (mFooterPull > mThreshold) {
                startLoadMore();
            }
            mFooterPull = 0;
            setFooterPull(0);
            if (!mLoading) {
                mFooterState.setText("加载更多");
            }
            break;
        default:
            break;
        }
        // Always passes the event on, so normal scrolling and item clicks keep working alongside
        // the pull tracking.
        return super.onTouchEvent(ev);
    }
}
