/*
 * Pull-to-refresh container that defers offset and refreshing changes until its first layout and
 * yields horizontal drags to other views. setProgressViewOffset and setRefreshing always store
 * their values but apply them only once hasLaidOut is set. The first onLayout then replays both.
 * On interception it calls M2_2.b and marks hasIntercepted, which onTouchEvent pairs with M2_2.a
 * on the up.
 */
package app.refresh;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import W6.T6_2;

import X6.M2_2;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

import com.facebook.react.uimanager.N_2;

public final class ScrollAwareRefreshLayout extends SwipeRefreshLayout {
    /**
     * Set by the first onLayout and never cleared.
     */
    public boolean hasLaidOut;
    public boolean hasIntercepted;
    /**
     * Latched on a move past the slop and reset on the next down, so the rest of that gesture is
     * never intercepted, even if it moves back.
     */
    public boolean isDragStarted;
    public final int touchSlop;
    public float progressViewOffset;
    public boolean pendingRefreshing;
    public float downX;

    public ScrollAwareRefreshLayout(N_2 context) {
        super(context);
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public final void setProgressViewOffset(float progressViewOffset) {
        this.progressViewOffset = progressViewOffset;
        if (this.hasLaidOut) {
            // Spinner travels from the offset to 64 units below it, minus its own size.
            int progressCircleDiameter = getProgressCircleDiameter();
            int start = Math.round(T6_2.b(progressViewOffset)) - progressCircleDiameter;
            int end = Math.round(T6_2.b(progressViewOffset + 64.0f)) - progressCircleDiameter;
            setProgressViewOffset(false, start, end);
        }
    }

    @Override // android.view.ViewGroup
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!this.hasLaidOut) {
            this.hasLaidOut = true;
            setProgressViewOffset(this.progressViewOffset);
            setRefreshing(this.pendingRefreshing);
        }
    }

    @Override // android.view.ViewGroup
    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        // getAction is compared unmasked, so secondary-pointer actions match neither branch and go
        // straight to the base check.
        if (action != MotionEvent.ACTION_DOWN) {
            if (action == MotionEvent.ACTION_MOVE) {
                // With a slop of 8 and a down at x=100, a move to x=109 gives deltaX 9, which
                // exceeds 8. The drag latches, and this move and later ones return false.
                float deltaX = Math.abs(ev.getX() - this.downX);
                if (this.isDragStarted || deltaX > this.touchSlop) {
                    this.isDragStarted = true;
                    return false;
                }
            }
        } else {
            this.downX = ev.getX();
            this.isDragStarted = false;
        }
        // Reached on down, on moves within the slop and on all other actions. The parent is told
        // not to intercept so this view keeps the pull.
        if (super.onInterceptTouchEvent(ev)) {
            M2_2.b(this, ev);
            this.hasIntercepted = true;
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
            return true;
        }
        return false;
    }

    @Override // android.view.ViewGroup, android.view.ViewParent
    public final void requestDisallowInterceptTouchEvent(boolean disallow) {
        // Only the parent is told, and super is not called, so a child's request never stops this
        // view's own onInterceptTouchEvent from running.
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallow);
        }
    }

    @Override // android.view.ViewGroup, android.view.View
    public final boolean onTouchEvent(MotionEvent ev) {
        // Only the up of a gesture this view intercepted is reported, and then the flag is cleared.
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && this.hasIntercepted) {
            M2_2.a(this, ev);
            this.hasIntercepted = false;
        }
        return super.onTouchEvent(ev);
    }

    @Override // SwipeRefreshLayout
    public final boolean canChildScrollUp() {
        // The first child is checked when present. Otherwise the base class checks its target.
        View firstChild = getChildAt(0);
        if (firstChild != null) {
            return firstChild.canScrollVertically(-1);
        }
        return super.canChildScrollUp();
    }

    @Override // SwipeRefreshLayout
    public void setRefreshing(boolean refreshing) {
        this.pendingRefreshing = refreshing;
        if (this.hasLaidOut) {
            super.setRefreshing(refreshing);
        }
    }
}
