package com.cymevo.m.widgets.recyclerview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * A RecyclerView with pull to refresh, on the support SwipeRefreshLayout. It reports its status:
 * {@link #STATUS_NORMAL}, {@link #STATUS_PULLING} while the list is pulled down at its top, and
 * {@link #STATUS_REFRESHING} from the release until {@link #refreshComplete()}.
 */
public class SwipeRefreshRecyclerView extends SwipeRefreshLayout {
    public static final int STATUS_NORMAL = 1;
    public static final int STATUS_PULLING = 2;
    public static final int STATUS_REFRESHING = 3;

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnRefreshStatusChangeListener {
        void onRefreshStatusChanged(View v, int currentStatus);
    }

    private final RecyclerView recyclerView;
    private final int touchSlop;
    private OnRefreshListener onRefreshListener;
    private OnRefreshStatusChangeListener statusChangeListener;
    private int status = STATUS_NORMAL;
    private float downY;

    public SwipeRefreshRecyclerView(Context context) {
        this(context, null);
    }

    public SwipeRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        recyclerView = new RecyclerView(context);
        // a vertical list unless the caller sets another layout manager
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        super.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                setStatus(STATUS_REFRESHING);
                if (onRefreshListener != null) {
                    onRefreshListener.onRefresh();
                }
            }
        });
    }

    public RecyclerView getRefreshableView() {
        return recyclerView;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    public void setOnRefreshStatusChangeListener(OnRefreshStatusChangeListener listener) {
        statusChangeListener = listener;
    }

    public void setRefreshEnabled(boolean enabled) {
        setEnabled(enabled);
    }

    /** As setRefreshEnabled(enabled), and with notifyStatus the status listener hears the current status at once. */
    public void setRefreshEnabled(boolean enabled, boolean notifyStatus) {
        setEnabled(enabled);
        if (notifyStatus && statusChangeListener != null) {
            statusChangeListener.onRefreshStatusChanged(this, status);
        }
    }

    /** Ends the refresh: the spinner goes and the status returns to normal. */
    public void refreshComplete() {
        setRefreshing(false);
        setStatus(STATUS_NORMAL);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = super.dispatchTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (status == STATUS_NORMAL && isEnabled() && !isRefreshing() && !canChildScrollUp()
                        && ev.getY() - downY > touchSlop) {
                    setStatus(STATUS_PULLING);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (status == STATUS_PULLING) {
                    setStatus(isRefreshing() ? STATUS_REFRESHING : STATUS_NORMAL);
                }
                break;
            default:
                break;
        }
        return handled;
    }

    private void setStatus(int newStatus) {
        if (status == newStatus) {
            return;
        }
        status = newStatus;
        if (statusChangeListener != null) {
            statusChangeListener.onRefreshStatusChanged(this, newStatus);
        }
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    public void addOnScrollListener(RecyclerView.OnScrollListener listener) {
        recyclerView.addOnScrollListener(listener);
    }

    public void addItemDecoration(RecyclerView.ItemDecoration decoration) {
        recyclerView.addItemDecoration(decoration);
    }

    public void removeItemDecoration(RecyclerView.ItemDecoration decoration) {
        recyclerView.removeItemDecoration(decoration);
    }

    public void scrollToPosition(int position) {
        recyclerView.scrollToPosition(position);
    }
}
