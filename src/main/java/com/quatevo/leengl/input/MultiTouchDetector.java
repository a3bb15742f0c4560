/*
 * Detects a back-and-forth rubbing motion from the primary pointer's moves and reports it through
 * a GestureListener. onDown anchors tracking, each onMove measures the step since the last anchor
 * and counts a stroke whenever the direction turns from negative to positive on either axis, and
 * reset ends tracking. Steps shorter than the touch slop only move the anchor, and a pause longer
 * than the double-tap timeout ends tracking. From the second stroke on, each new stroke reports
 * the count, the average step length per stroke and a center point, and reset calls onSnap if any
 * stroke was counted.
 */
package com.quatevo.leengl.input;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.quatevo.leengl.math.ScrollSlot;
import com.quatevo.leengl.math.Velocity;
import com.quatevo.leengl.math.VectorMath;

public class MultiTouchDetector {
	private boolean tracking = false;
	private ScrollSlot startPoint = new ScrollSlot();
	private ScrollSlot lastPoint = new ScrollSlot();
	private Velocity lastVelocity = new Velocity();
	/**
	 * Flips between 1 and -1 at each stroke to sort reversal points into the positive or negative
	 * sums; reset leaves it, so a gesture may start on either sign.
	 */
	private int direction = 1;
	private float lastDistance = 0;
	private long downTime = 0;
	/**
	 * Minimum step, in pixels, for a move to count toward strokes.
	 */
	private int touchSlop;
	private ScrollSlot sumPositive = new ScrollSlot(0f,0f);
	private ScrollSlot sumNegative = new ScrollSlot(0f,0f);
	private int positiveCount;
	private int negativeCount;
	private int pairCount = 0;
	private float totalDistance = 0f;
	private GestureListener listener;

	public MultiTouchDetector(Context context, GestureListener listener) {
		super();
		this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		this.listener = listener;
	}

	/**
	 * Calls onSnap only if at least one reversal was counted. direction, lastVelocity and
	 * lastDistance survive the reset.
	 */
	public void reset() {
		if (this.tracking) {

			if (null != this.listener) {
				if (this.pairCount > 0) {
					this.listener.onSnap();
				}
			}

			this.tracking = false;
			this.pairCount = 0;
			this.totalDistance = 0f;
			this.positiveCount = 0;
			this.negativeCount = 0;
			this.sumPositive.set(0f, 0f);
			this.sumNegative.set(0f, 0f);
		}
	}

	/**
	 * Counts are not cleared here; reset on touch up or on timeout does that.
	 */
	public void onDown(float x, float y) {
		this.startPoint.set(x, y);
		this.tracking = true;
		this.downTime = SystemClock.uptimeMillis();
	}

	public void onMove(MotionEvent event) {
		if (this.tracking) {
			long currentTime = SystemClock.uptimeMillis();
			// The gap is measured from the last accepted sample, so a longer pause ends tracking
			// and later moves are ignored until the next onDown.
			if (currentTime - this.downTime > (ViewConfiguration.getDoubleTapTimeout())) {
				this.reset();
				return;
			}

			this.lastPoint.set(event.getX(), event.getY());
			float distance = this.lastPoint.distance(this.startPoint);
			// The first step, or any step under the slop, only re-anchors: with a slop of 8, a
			// 5-pixel step moves the anchor and counts nothing.
			if (this.lastDistance == 0f || distance < this.touchSlop) {

				this.lastDistance = distance;
				this.startPoint.set(this.lastPoint);
				this.downTime = currentTime;
				return;

			}

			// Unit direction of this step, compared with the previous step's on each axis.
			Velocity velocity = VectorMath.normalize(VectorMath.subtract(this.lastPoint, this.startPoint));
			// a change of direction on either axis counts as one more stroke
			if ((velocity.x > 0 && this.lastVelocity.x < 0) || (velocity.y > 0 && this.lastVelocity.y < 0)) {

				ScrollSlot point = this.lastPoint;
				int dir = this.direction;
				// Because the sign alternates, by the second stroke both sums hold at least one
				// point, so the averages below never divide by zero.
				++this.pairCount;
				if(dir > 0) {
					++this.positiveCount;
					this.sumPositive.x += point.x;
					this.sumPositive.y += point.y;
				} else {
					++this.negativeCount;
					this.sumNegative.x += point.x;
					this.sumNegative.y += point.y;
				}

				if (this.pairCount >= 2) {

					if (null != this.listener) {

						float positiveX = this.sumPositive.x / this.positiveCount;
						float positiveY = this.sumPositive.y / this.positiveCount;
						float negativeX = this.sumNegative.x / this.negativeCount;
						float negativeY = this.sumNegative.y / this.negativeCount;
						// The center is the midpoint of the mean positive and mean negative
						// reversal points, and the distance is the summed step length over the
						// stroke count; reversals at (100,0) then (200,0) give center (150,0).
						this.listener.onMultiTouch(this.pairCount, this.totalDistance / this.pairCount, new ScrollSlot(((positiveX + negativeX) / 2f), ((positiveY + negativeY) / 2f)));
					}
				}

				this.direction = -dir;

			}

			this.lastVelocity.set(velocity);
			// Only steps of at least the slop reach this sum.
			this.totalDistance += distance;
			this.lastDistance = distance;
			this.startPoint.set(this.lastPoint);
			this.downTime = currentTime;
		}
	}
}
