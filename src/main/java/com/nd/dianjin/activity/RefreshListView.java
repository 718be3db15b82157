package com.nd.dianjin.activity;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.dianjin.r.DianjinConst;

/**
 * ListView with a pull-down header that asks for a refresh and a footer that asks for the next
 * page.
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

    interface OnRefreshListener {
        void onRefresh();

        void onLoadMore();
    }

    private OnRefreshListener listener;
    private LinearLayout headerContent;
    private TextView hintView;
    private TextView timeView;
    private TextView footerView;
    // 下拉超过该高度后松开即刷新
    private int pullHeight;
    private int headerHeight = 0;
    private float lastY;
    private boolean refreshing = false;
    private boolean loading = false;
    private int mTotalItemCount = 0;
    private int mCurrentItemCount = 0;

    public RefreshListView(Context context) {
        super(context);
        pullHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, context.getResources()
                .getDisplayMetrics());
        // 列表头：下拉提示和上次刷新时间，高度随下拉距离变化
        LinearLayout header = new LinearLayout(context);
        headerContent = new LinearLayout(context);
        headerContent.setOrientation(LinearLayout.VERTICAL);
        headerContent.setGravity(Gravity.CENTER);
        hintView = new TextView(context);
        hintView.setTextColor(Color.BLACK);
        hintView.setText(DianjinConst.DROP_DOWN_REFRESH);
        headerContent.addView(hintView);
        timeView = new TextView(context);
        timeView.setTextColor(Color.GRAY);
        timeView.setText(DianjinConst.REFRESHTIME);
        headerContent.addView(timeView);
        header.addView(headerContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 0));
        addHeaderView(header);
        // 列表尾：点击查看更多
        LinearLayout footer = new LinearLayout(context);
        footerView = new TextView(context);
        footerView.setTextColor(Color.BLACK);
        footerView.setGravity(Gravity.CENTER);
        footerView.setText(DianjinConst.SEE_MORE);
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        footer.addView(footerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, pullHeight));
        addFooterView(footer);
        setOnScrollListener(this);
    }

    void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setRefreshTime(String time) {
        timeView.setText(time);
    }

    public void setPullLoadEnable(boolean enable) {
        footerView.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void setmTotalItemCount(int count) {
        mTotalItemCount = count;
    }

    public void setmCurrentItemCount(int count) {
        mCurrentItemCount = count;
    }

    void stopRefresh() {
        refreshing = false;
        setHeaderHeight(0);
    }

    void stopLoadMore() {
        loading = false;
        footerView.setText(DianjinConst.SEE_MORE);
    }

    private void startLoadMore() {
        if (!loading) {
            loading = true;
            footerView.setText(DianjinConst.GENERIC_MESSAGE);
            listener.onLoadMore();
        }
    }

    private void setHeaderHeight(int height) {
        headerHeight = Math.max(height, 0);
        ViewGroup.LayoutParams lp = headerContent.getLayoutParams();
        lp.height = headerHeight;
        headerContent.setLayoutParams(lp);
        if (!refreshing) {
            hintView.setText(headerHeight > pullHeight ? DianjinConst.LOOSEN_TO_LOADMORE
                    : DianjinConst.DROP_DOWN_REFRESH);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            lastY = ev.getRawY();
            break;
        case MotionEvent.ACTION_MOVE:
            float deltaY = ev.getRawY() - lastY;
            lastY = ev.getRawY();
            // 列表在顶部时下拉，拉出列表头
            if (getFirstVisiblePosition() == 0 && (headerHeight > 0 || deltaY > 0)) {
                setHeaderHeight(headerHeight + (int) (deltaY / 2));
                return true;
            }
            break;
        default:
            // 松开时拉出的高度足够则刷新，否则收回列表头
            if (headerHeight > pullHeight && !refreshing) {
                refreshing = true;
                hintView.setText(DianjinConst.GENERIC_MESSAGE);
                listener.onRefresh();
            }
            setHeaderHeight(refreshing ? pullHeight : 0);
            break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 滚动到底部且还有未加载的应用时加载下一页
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1
                && mCurrentItemCount < mTotalItemCount) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

}
