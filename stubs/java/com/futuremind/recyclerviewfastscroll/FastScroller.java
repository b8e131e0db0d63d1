// Stand-in for the RecyclerViewFastScroll library's FastScroller (com.futuremind), written from
// the app's calls: a draggable handle beside a RecyclerView, with a bubble showing the section title.
package com.futuremind.recyclerviewfastscroll;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

public class FastScroller extends FrameLayout {

    private final View handle;
    private final TextView bubble;
    private RecyclerView recyclerView;
    private boolean dragging;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            if (!dragging) {
                placeHandleFromList();
            }
        }
    };

    public FastScroller(Context context) {
        this(context, null);
    }

    /**
     * The attributes reach only FrameLayout, so fastscroll__ colour or text-appearance attributes
     * set in a layout are ignored in this stub and the handle and bubble keep the fixed colours
     * below, unlike the library, which reads them from attrs.
     */
    public FastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);

        handle = new View(context);
        handle.setBackgroundColor(Color.parseColor("#9E9E9E"));
        LayoutParams hp = new LayoutParams(dp(8), dp(48), Gravity.END | Gravity.TOP);
        hp.leftMargin = dp(8);
        hp.rightMargin = dp(8);
        addView(handle, hp);

        bubble = new TextView(context);
        bubble.setBackgroundColor(Color.parseColor("#FDB31E"));
        bubble.setTextColor(Color.WHITE);
        bubble.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        bubble.setGravity(Gravity.CENTER);
        bubble.setMinWidth(dp(56));
        bubble.setMinHeight(dp(56));
        bubble.setPadding(dp(8), dp(8), dp(8), dp(8));
        bubble.setVisibility(GONE);
        LayoutParams bp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.END | Gravity.TOP);
        bp.rightMargin = dp(28);
        addView(bubble, bp);
    }

    /** Binds to the list; call again after replacing the adapter (harmless to repeat). */
    public void setRecyclerView(RecyclerView recyclerView) {
        if (this.recyclerView != null) {
            this.recyclerView.removeOnScrollListener(scrollListener);
        }
        this.recyclerView = recyclerView;
        if (recyclerView != null) {
            recyclerView.addOnScrollListener(scrollListener);
        }
        placeHandleFromList();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                dragging = true;
                disallowParentIntercept(true);
                dragTo(event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                disallowParentIntercept(false);
                bubble.setVisibility(GONE);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        placeHandleFromList();
    }

    private void dragTo(float y) {
        float fraction = getHeight() > 0 ? y / getHeight() : 0f;
        fraction = Math.max(0f, Math.min(1f, fraction));
        placeHandle(fraction);

        RecyclerView.Adapter adapter = recyclerView == null ? null : recyclerView.getAdapter();
        int count = adapter == null ? 0 : adapter.getItemCount();
        if (count == 0) {
            bubble.setVisibility(GONE);
            return;
        }
        int position = Math.min((int) (fraction * count), count - 1);
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (lm instanceof LinearLayoutManager) {
            ((LinearLayoutManager) lm).scrollToPositionWithOffset(position, 0);
        } else {
            recyclerView.scrollToPosition(position);
        }

        if (adapter instanceof SectionTitleProvider) {
            bubble.setText(((SectionTitleProvider) adapter).getSectionTitle(position));
            bubble.setVisibility(VISIBLE);
            float top = handle.getY() + handle.getHeight() / 2f - bubble.getHeight();
            bubble.setY(Math.max(0f, Math.min(top, getHeight() - bubble.getHeight())));
        } else {
            bubble.setVisibility(GONE);
        }
    }

    private void placeHandleFromList() {
        if (recyclerView == null) {
            placeHandle(0f);
            return;
        }
        int range = recyclerView.computeVerticalScrollRange();
        int extent = recyclerView.computeVerticalScrollExtent();
        int offset = recyclerView.computeVerticalScrollOffset();
        placeHandle(range > extent ? offset / (float) (range - extent) : 0f);
    }

    private void placeHandle(float fraction) {
        float travel = Math.max(0, getHeight() - handle.getHeight());
        handle.setY(Math.max(0f, Math.min(1f, fraction)) * travel);
    }

    private void disallowParentIntercept(boolean disallow) {
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallow);
        }
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
