/*
 * Adds an overscroll bounce to a ListView and asks for more items near the end. The gesture
 * detector's onScroll notes whether a mostly vertical drag moved the finger down (top) or up
 * (bottom) and how far. The list's own onScroll then plays a translationY animation once the list
 * sits at that edge. A pending flag is cleared after its animation or when scrolling goes idle.
 * The object must be both the list's touch listener and its scroll listener for the two halves to
 * meet.
 */
package unnamed;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.selnerio.iapps.imessenger.R;

public class ListSwipeListener
        extends GestureDetector.SimpleOnGestureListener
        implements View.OnTouchListener, AbsListView.OnScrollListener {
    private GestureDetector gestureDetector;
    private Context context;
    private ListView listView;
    /**
     * Set by the gesture onScroll and consumed by the list onScroll; both are cleared when
     * scrolling goes idle.
     */
    private boolean topPending, bottomPending;
    /**
     * Bounce distance in dp, taken from the most recent vertical scroll step.
     */
    private int swipeDistance;
    private LoadMoreListener loadMoreListener;

    public ListSwipeListener(Context c, ListView l , LoadMoreListener loadMoreListener) {
        this(c, null,l, loadMoreListener);
    }

    public ListSwipeListener(Context c, GestureDetector gd,ListView l , LoadMoreListener loadMoreListener) {
        // Without a given detector, one is built with this object as its listener, so gestures
        // come back to onScroll and onFling here.
        gestureDetector = gd == null ? new GestureDetector(c, this) : gd;
        this.loadMoreListener = loadMoreListener;
        context = c;
        listView = l;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float vX, float vY) {
        return super.onFling(e1, e2, vX, vY);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public void onScrollStateChanged(AbsListView listView, int scrollState) {
        // Clearing both flags on idle stops a drag that never reached an edge from causing a
        // bounce during a later scroll.
        if (scrollState == SCROLL_STATE_IDLE) {
            topPending = false;
            bottomPending = false;
        }
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distX, float distY) {
        // Only steps that are more vertical than horizontal count. A negative distY means the
        // finger moved down, which arms the top bounce.
        if (Math.abs(distY) > Math.abs(distX)) {
            if (distY < 0) {
                    topPending = true;

            } else {
                    bottomPending = true;
            }
            // The step size is halved twice with integer truncation. A 37 px step gives 18 and
            // then 9, so the bounce is 9 dp.
            swipeDistance = ((int) (Math.abs(distY) / 2.0f)) / 2;
        }
        return super.onScroll(e1, e2, distX, distY);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleIndex, int visibleCount, int totalCount) {
        // The top bounce starts when the first row is visible. It animates translationY from 0 to
        // swipeDistance in pixels, timed by the anim_list_view integer resource.
        if (firstVisibleIndex == 0 && topPending) {
            SineEvaluator evaluator = new SineEvaluator(context.getResources().getInteger(R.integer.anim_list_view));
            AnimatorSet set = new AnimatorSet();
            set.playTogether(AnimatorHelper.setupAnimator(
                    evaluator,
                    context.getResources().getInteger(R.integer.anim_list_view),
                    ObjectAnimator.ofFloat(listView, "translationY", 0.0f, dpToPx(context, swipeDistance)),
                    null));
            set.setDuration(context.getResources().getInteger(R.integer.anim_list_view));
            set.start();
            topPending = false;
        } else if (firstVisibleIndex == totalCount - visibleCount && bottomPending) {
            SineEvaluator evaluator = new SineEvaluator(context.getResources().getInteger(R.integer.anim_list_view));
            AnimatorSet set = new AnimatorSet();
            set.playTogether(AnimatorHelper.setupAnimator(
                    evaluator,
                    context.getResources().getInteger(R.integer.anim_list_view),
                    ObjectAnimator.ofFloat(listView, "translationY", 0.0f, dpToPx(context, -swipeDistance)),
                    null));
            set.setDuration(context.getResources().getInteger(R.integer.anim_list_view));
            set.start();
            bottomPending = false;
        }

        /**
         * Ask for more items when the list is scrolled to within 10 items of its end
         */
        if(firstVisibleIndex >= (totalCount - visibleCount - 10) && loadMoreListener != null){
            Log.d("msgggg", "swip"+ (totalCount - visibleCount - 10));

            // Runs when firstVisibleIndex is at least totalCount − visibleCount − 10; for example,
            // 50 items with 8 visible gives 32. The check runs on every scroll callback, so
            // loadMore can fire many times while the list stays in that zone. With fewer than
            // visibleCount + 10 items the threshold is negative, so it fires at once.
            loadMoreListener.loadMore();
        }
    }

    private static float dpToPx(Context c, float dp)
    {
        // Converts dp to pixels using the display's density.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, c.getResources().getDisplayMetrics());
    }
}
