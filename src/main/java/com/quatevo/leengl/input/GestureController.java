/*
 * Turns touch events from a GLSurfaceView into horizontal paging with snapping, and relays gesture
 * callbacks to weakly held listeners on the view's GL thread. handleTouch feeds every event to an
 * Android GestureDetector whose callbacks come back into this class, while a MultiTouchDetector
 * reports strokes back through the GestureListener methods. The scroll position lives in an
 * OverScroller; computeScroll copies it into scrollX and a progress fraction of maxScroll, and
 * drags and releases keep it inside a page window from snapLeft to snapRight. Touch paging needs
 * setScrollLocked(false); after setScrollLocked(true) only setScrollProgress moves the progress.
 * Each relayed callback is wrapped in a small Runnable and posted with queueEvent.
 */
package com.quatevo.leengl.input;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.OverScroller;

import com.quatevo.leengl.math.ScrollSlot;

import java.lang.ref.WeakReference;

public class GestureController extends GestureDetector.SimpleOnGestureListener implements GestureListener {
    private MultiTouchDetector multiTouchDetector;
    private GestureDetector gestureDetector;
    /**
     * Held weakly; once the view is collected getView returns null and every queue method drops
     * its task.
     */
    private WeakReference viewRef;
    /**
     * Package-private so the posted tasks read the target or listener current when they run, not
     * when they were queued.
     */
    WeakReference touchTargetRef;
    WeakReference scrollListenerRef;
    WeakReference gestureListenerRef;
    /**
     * Holds the live scroll position; scrollX is refreshed from it only in computeScroll and
     * onDown.
     */
    private OverScroller scroller;
    private int scrollX;
    private int maxScroll;
    private int pageCount;
    /**
     * Null until setScrollLocked is first called, and every scrolling path checks for null, so
     * neither touch paging nor setScrollProgress acts before then; false enables touch paging,
     * true enables setScrollProgress.
     */
    private Boolean scrollLocked;
    private int pageWidth;
    /**
     * snapLeft and snapRight bound the current page window, pageWidth apart after each clampSnap
     * or fling; drags stay inside it and releases settle on one of its edges.
     */
    private int snapLeft;
    private int snapRight;
    /**
     * Edges saved at the start of a drag or after a fling and compared later to decide whether a
     * snap is reported; -1 makes the first comparison count as a change.
     */
    private int prevSnapLeft;
    private int prevSnapRight;
    private float scrollProgress;
    /**
     * -1 marks that setScrollProgress has not yet recorded a baseline.
     */
    private float lastProgress;
    /**
     * True from the first onScroll of a drag until its release or a fling; while set,
     * computeScroll refits the edges to the moving position.
     */
    private boolean scrolled;
    private float downX;

    public GestureController(GLSurfaceView view) {
        super();
        this.scrollLocked = null;
        this.pageCount = -1;
        this.prevSnapLeft = -1;
        this.prevSnapRight = -1;
        this.scrollProgress = 0.5f;
        this.scrolled = false;
        this.downX = -1f;
        this.lastProgress = -1f;
        // One page is the full display width in pixels.
        this.pageWidth = view.getContext().getResources().getDisplayMetrics().widthPixels;
        // Must run before the edges are placed because it sets maxScroll; scrollX and snapRight
        // are still 0 here, so its clamp does not fire.
        this.setPageCount(5);
        // Starts on the middle page: at width 1080, 5 / 2 = 2 gives snapLeft 2160, snapRight 3240
        // and progress 2160 / 4320 = 0.5.
        this.snapLeft = this.pageWidth * (this.pageCount / 2);
        this.snapRight = this.snapLeft + this.pageWidth;
        this.scrollX = this.snapLeft;
        this.scrollProgress = (((float)this.scrollX)) / (((float)this.maxScroll));
        Context context = view.getContext();
        this.gestureDetector = new GestureDetector(context, this);
        this.scroller = new OverScroller(context);
        this.multiTouchDetector = new MultiTouchDetector(context, this);
        this.viewRef = new WeakReference(view);
    }

    /**
     * Runs on every up or pointer-up; the reset may report onSnap back to this class if a stroke
     * was counted. Always returns false.
     */
    public boolean onTouchUp() {
        this.multiTouchDetector.reset();
        return false;
    }

    /**
     * Starts at the last page's left edge and steps left one page at a time until the edge is at
     * or below position, then floors at 0. At width 1080 and maxScroll 4320, position 2500 walks
     * 3240 to 2160 and stops, giving edges 2160 and 3240; any position at or past 3240 keeps the
     * last page.
     */
    private void clampSnap(int position) {
        this.snapLeft = this.maxScroll - this.pageWidth;
        while(position < this.snapLeft && this.snapLeft > 0) {
            this.snapLeft -= this.pageWidth;
        }

        if(this.snapLeft < 0) {
            this.snapLeft = 0;
        }

        this.snapRight = this.snapLeft + this.pageWidth;
    }

    /**
     * Moves only while unlocked and the scroller is still running; otherwise it returns the stored
     * progress unchanged, including a value setScrollProgress wrote while locked.
     */
    public float computeScroll() {
        if(this.scrollLocked != null && !this.scrollLocked && this.scroller.computeScrollOffset()) {
            this.scrollX = this.scroller.getCurrX();
            this.scrollProgress = ((float)this.scroller.getCurrX()) / ((float)this.maxScroll);
            // During a drag the edges follow the position, so the next onScroll bound and the
            // release snap use the page under it.
            if(this.scrolled) {
                this.clampSnap(this.scrollX);
            }
        }

        return this.scrollProgress;
    }

    /**
     * Clearing only drops the old reference. Tasks already queued pick up the new listener, since
     * they read the reference when they run.
     */
    public void setGestureListener(GestureListener listener) {
        if(this.gestureListenerRef != null) {
            this.gestureListenerRef.clear();
        }

        this.gestureListenerRef = new WeakReference(listener);
    }

    /**
     * A count of 1 requests progress 0.5, which takes effect only while locked. A smaller count
     * pulls scrollX back to maxScroll and the snap edges onto the last page.
     */
    public void setPageCount(int count) {
        this.pageCount = count;
        // maxScroll becomes one page width rather than 0, so progress stays a finite scrollX /
        // pageWidth; the pageCount != 1 checks elsewhere turn off paging.
        if(count == 1) {
            this.maxScroll = this.pageWidth;
            this.setScrollProgress(0.5f, 0);
        }
        else {
            // Left edges are multiples of pageWidth: 5 pages at 1080 give maxScroll 4320 and edges
            // 0, 1080, 2160, 3240.
            this.maxScroll = (this.pageCount - 1) * this.pageWidth;
            if(this.scrollX > this.maxScroll || this.snapRight > this.maxScroll) {
                this.scrollX = this.maxScroll;
                this.snapLeft = this.maxScroll - this.pageWidth;
                this.snapRight = this.maxScroll;
            }
        }
    }

    /**
     * Queues down and up positions for the pointer that changed, picked by the action index, then
     * passes every event to the GestureDetector, which calls onDown, onScroll, onFling and the tap
     * methods here.
     */
    public void handleTouch(MotionEvent event) {
        if(event.getActionMasked() == MotionEvent.ACTION_DOWN || event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
            int actionIndex = event.getActionIndex();
            this.queueTouchDown(event.getX(actionIndex), event.getY(actionIndex), event.getPressure(actionIndex));
        }

        if(event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
            // The detector is reset before the up is queued, so a pending onSnap report is posted
            // ahead of it.
            this.onTouchUp();
            int actionIndex = event.getActionIndex();
            this.queueTouchUp(event.getX(actionIndex), event.getY(actionIndex));
        }

        // Release snap runs only for the last pointer's ACTION_UP ending an unlocked multi-page
        // drag that the detector did not report as handled; a fling accepted by onFling is
        // reported as handled and has already cleared scrolled.
        if(!this.gestureDetector.onTouchEvent(event) && this.scrollLocked != null && !this.scrollLocked && this.pageCount != 1 && event.getAction() == MotionEvent.ACTION_UP && this.scrolled) {
            // downX is set in onScroll from the drag's down event, so a positive deltaX means the
            // finger moved right.
            float deltaX = event.getX() - this.downX;
            this.scrolled = false;
            if(deltaX > 0f) {
                // Already resting on the first page: nothing to settle, and the edge update and
                // snap report below are skipped.
                if(this.scrollX == 0 && this.snapLeft == 0) {
                    return;
                }

                // Half a page, by integer division 540 at width 1080, picks the target. With edges
                // 2160/3240 and scrollX 2900, a right move of 300 scrolls +340 back to 3240, while
                // one of 600 scrolls to 2160.
                if(Math.abs(deltaX) >= (this.pageWidth / 2)) {
                    this.scroller.startScroll(this.scrollX, 0, this.snapLeft - this.scrollX, 0);
                }
                else {
                    this.scroller.startScroll(this.scrollX, 0, this.snapRight - this.scrollX, 0);
                }
            }

            // Mirror case for a left move, going to snapRight past half a page and back to
            // snapLeft below it; a deltaX of 0 matches neither branch.
            if(deltaX < 0f) {
                if(this.scrollX == this.maxScroll && this.snapRight == this.maxScroll) {
                    return;
                }

                if(Math.abs(deltaX) >= (this.pageWidth / 2)) {
                    this.scroller.startScroll(this.scrollX, 0, this.snapRight - this.scrollX, 0);
                }
                else {
                    this.scroller.startScroll(this.scrollX, 0, this.snapLeft - this.scrollX, 0);
                }
            }

            // The edges follow the page the release scrolls to, as they follow a fling's end.
            this.clampSnap(this.scroller.getFinalX());
            // Reported only when both edges differ from those saved when the drag began; the saved
            // edges are not updated here.
            if(this.prevSnapLeft != this.snapLeft && this.prevSnapRight != this.snapRight) {
                this.queueSnap();
            }
        }
    }

    /**
     * After the first call the flag is never null again.
     */
    public void setScrollLocked(boolean locked) {
        this.scrollLocked = Boolean.valueOf(locked);
    }

    public void setTouchTarget(TouchTarget target) {
        if(this.touchTargetRef != null) {
            this.touchTargetRef.clear();
        }

        this.touchTargetRef = new WeakReference(target);
    }

    private GLSurfaceView getView() {
        return this.viewRef == null ? null : ((GLSurfaceView)this.viewRef.get());
    }

    /**
     * Each queue method posts one task with queueEvent, which runs tasks on the view's GL thread
     * in the order posted.
     */
    protected void queueDoubleTap(float x, float y) {
        GLSurfaceView view = this.getView();
        if(view != null) {
            view.queueEvent(new ScrollEventTask(this, x, y));
        }
    }

    public void setScrollListener(ScrollListener listener) {
        if(this.scrollListenerRef != null) {
            this.scrollListenerRef.clear();
        }

        this.scrollListenerRef = new WeakReference(listener);
    }

    /**
     * Posted for each down or pointer-down, with pressure from the same pointer.
     */
    protected void queueTouchDown(float x, float y, float pressure) {
        GLSurfaceView view = this.getView();
        if(view != null) {
            view.queueEvent(new PinchEventTask(this, x, y, pressure));
        }
    }

    /**
     * Posts a TapEventTask; this is the report made when the page edges change or the locked
     * progress moves past a threshold.
     */
    protected void queueSnap() {
        GLSurfaceView view = this.getView();
        if(view != null) {
            view.queueEvent(new TapEventTask(this));
        }
    }

    /**
     * Posts a ScrollPositionTask, which hands this position to ScrollListener.onTap.
     */
    protected void queueTap(float x, float y) {
        GLSurfaceView view = this.getView();
        if(view != null) {
            view.queueEvent(new ScrollPositionTask(this, x, y));
        }
    }

    /**
     * center is passed on as given; MultiTouchDetector builds a new one for each report.
     */
    protected void queueMultiTouch(int pairCount, float averageDistance, ScrollSlot center) {
        GLSurfaceView view = this.getView();
        if(view != null) {
            view.queueEvent(new MultiTouchEventTask(this, pairCount, averageDistance, center));
        }
    }

    /**
     * Posts a SnapEventTask, which calls onSnap on the gesture listener.
     */
    protected void queueSnapDone() {
        GLSurfaceView view = this.getView();
        if(view != null) {
            view.queueEvent(new SnapEventTask(this));
        }
    }

    /**
     * Posted on every onScroll, whether or not scrolling is unlocked.
     */
    protected void queueDrag(float x, float y) {
        GLSurfaceView view = this.getView();
        if(view != null) {
            view.queueEvent(new FlingEventTask(this, x, y));
        }
    }

    protected void queueTouchUp(float x, float y) {
        GLSurfaceView view = this.getView();
        if(view != null) {
            view.queueEvent(new DragEventTask(this, x, y));
        }
    }

    /**
     * Acts only while locked and for progress from 0 to 1, writing scrollProgress without moving
     * scrollX or the edges. The first accepted call only records a baseline; later calls queue a
     * snap once the change from the last reported value, less 0.0001, reaches threshold. With
     * baseline 0.5 and threshold 0.25, 0.76 gives 0.2599 and snaps, 0.75 gives 0.2499 and does
     * not, and the baseline stays 0.5 so small steps add up.
     */
    public void setScrollProgress(float progress, float threshold) {
        if(this.scrollLocked != null && this.scrollLocked && !(progress < 0f) && !(progress > 1f)) {
            this.scrollProgress = progress;
            if(this.lastProgress == -1f) {
                this.lastProgress = this.scrollProgress;
            }
            else if(Math.abs(this.scrollProgress - this.lastProgress) - 0.0001f >= threshold) {
                this.lastProgress = this.scrollProgress;
                this.queueSnap();
            }
        }
    }

    public boolean onDoubleTap(MotionEvent event) {
        this.queueDoubleTap(event.getX(), event.getY());
        return true;
    }

    /**
     * Each down restarts multi-touch tracking at the touch point. While unlocked, a running scroll
     * stops where it is and the edges refit to that position, so the next drag starts from the
     * page under the finger; returns true only while unlocked.
     */
    public boolean onDown(MotionEvent event) {
        this.multiTouchDetector.onDown(event.getX(), event.getY());
        boolean handled = false;
        if(this.scrollLocked != null && !this.scrollLocked) {
            if(!this.scroller.isFinished()) {
                this.scrollX = this.scroller.getCurrX();
                this.clampSnap(this.scrollX);
                this.scroller.forceFinished(true);
            }

            handled = true;
        }

        return handled;
    }

    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean handled = false;
        if(this.scrollLocked != null && !this.scrollLocked && this.pageCount != 1) {
            // Ends the drag state, so the release snap in handleTouch and the refitting in
            // computeScroll do not run for this gesture.
            this.scrolled = false;
            // scroll runs against the finger direction
            int velocity = 3000;
            // The speed is at least 3000 in magnitude and signed against velocityX: 1200 gives
            // -3000, -5000 gives 5000, and 0 gives -3000.
            int reversedVelocity = -Math.round(velocityX);
            if(!(velocityX < 0f)) {
                velocity = -3000;
            }

            if(Math.abs(velocityX) > 3000) {
                velocity = reversedVelocity;
            }

            // When resting exactly on snapLeft, and not on the first page, the lower bound drops
            // one page so the gesture can reach the previous page.
            int minX = this.snapLeft;
            if(this.scrollX == this.snapLeft && this.snapLeft > 0) {
                minX = this.snapLeft - this.pageWidth;
            }

            // 30 pixels of overscroll are allowed only when flinging right on the first page or
            // left on the last page.
            int overX = (this.snapLeft == 0 && velocityX > 0f ? 30 : 0);
            if(this.snapRight == this.maxScroll && velocityX < 0) {
                overX = 30;
            }

            this.scroller.fling(this.scrollX, 0, velocity, 0, minX, this.snapRight, 0, 0, overX, 0);
            // The edges move to start at the fling's end, unless it ends at maxScroll, where they
            // stay as they were.
            if(this.scroller.getFinalX() < this.maxScroll) {
                this.snapLeft = this.scroller.getFinalX();
                this.snapRight = this.snapLeft + this.pageWidth;
            }

            if(this.prevSnapLeft != this.snapLeft && this.prevSnapRight != this.snapRight) {
                this.queueSnap();
            }

            // Stored for the next comparison; a new drag overwrites them on its first onScroll.
            this.prevSnapLeft = this.snapLeft;
            this.prevSnapRight = this.snapRight;
            handled = true;
        }

        return handled;
    }

    /**
     * Queues the position and feeds the multi-touch detector on every call, then, while unlocked
     * with several pages, moves the scroller by the step the detector reports.
     */
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        this.queueDrag(e2.getX(), e2.getY());
        this.multiTouchDetector.onMove(e2);
        boolean handled = false;
        if(this.scrollLocked != null && !this.scrollLocked && this.pageCount != 1) {
            // e1 is the drag's down event, so downX stays fixed for the whole drag.
            this.downX = e1.getX();
            // The edges are saved once, when the drag begins, for the comparison on release.
            if(!this.scrolled) {
                this.prevSnapLeft = this.snapLeft;
                this.prevSnapRight = this.snapRight;
            }

            int minX = this.snapLeft;
            if(this.scrollX == this.snapLeft && this.snapLeft > 0) {
                minX = this.snapLeft - this.pageWidth;
            }

            // distanceX is the previous x minus the current x, so a left move raises the position.
            // A step that would leave minX to snapRight is dropped whole, not clipped: scrollX
            // 3200, snapRight 3240 and step 60 do not move. The zero-length startScroll makes the
            // scroller jump, and scrollX changes only when computeScroll reads it.
            if(this.scrollX + distanceX >= minX && this.scrollX + distanceX <= this.snapRight) {
                this.scroller.startScroll(this.scrollX, 0, Math.round(distanceX), 0, 0);
            }

            this.scrolled = true;
            handled = true;
        }

        return handled;
    }

    /**
     * Reached from MultiTouchDetector.reset; the report is passed to the gesture listener on the
     * GL thread.
     */
    public void onSnap() {
        this.queueSnapDone();
    }

    /**
     * Relays the detector's stroke report unchanged to the GL thread.
     */
    @Override
    public void onMultiTouch(int pairCount, float averageDistance, ScrollSlot center) {
        this.queueMultiTouch(pairCount, averageDistance, center);
    }

    /**
     * Fires only after the detector has ruled out a double tap.
     */
    public boolean onSingleTapConfirmed(MotionEvent event) {
        this.queueTap(event.getX(), event.getY());
        return true;
    }
}
