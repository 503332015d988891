/*
 * Draws a thumb that the user drags down a vertical track to unlock, with an indicator that fades
 * as the thumb moves. Touch handling turns drag distance into a progress value from 0 to 100.
 * getThumbTop maps that progress back to a pixel position when drawing. Releasing short of 100
 * animates progress back to 0 through setProgress. Reaching 100 locks the control and calls the
 * listener, and reset clears the lock.
 */
package com.ralranix.geomatics.survey.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.ralranix.geomatics.survey.R;

import java.util.Arrays;

import timber.log.Timber;

/**
 * Vertical slide-to-unlock control.
 */
public class VerticalUnlock extends View{

	private static final String TAG = "UNLOCK";
	/**
	 * Gap in pixels kept between the thumb and the view's edges, and at both ends of the track.
	 */
	public static final int THUMB_MARGING = 10;
	private final int mMax = 100;
	private final int mMin = 0;
	
	private Drawable mThumbIconDrawable;
	private int mThumbResId;
	private Drawable mIndicatorDrawable;
	private int mIndicatorResId;
	private int mProgress=0;
	private boolean mPressed;
	/**
	 * Set when the thumb is released at the end of the track. While it is set, presses and moves
	 * no longer drag the thumb.
	 */
	private boolean mLocked;
	private OnUnlockListener mOnUnlockListener;
	private Drawable mThumbBackgroundDrawable;
	private int mThumbWidth;
	private int mThumbHeight;
	
	//record down event pos and progress
	private int mDownProgress;
	private int mDownX;
	private int mDownY;
	
	public VerticalUnlock(Context context) {
		this(context, null);
	}

	public VerticalUnlock(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VerticalUnlock(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.VerticalUnlock);
		try {
			mThumbIconDrawable = a.getDrawable(R.styleable.VerticalUnlock_v_unlock_thumb_icon);
			mThumbBackgroundDrawable = a.getDrawable(R.styleable.VerticalUnlock_v_unlock_thumb_background);
			mIndicatorDrawable = a.getDrawable(R.styleable.VerticalUnlock_v_unlock_indicator);
			
			// -2 is the value of ViewGroup.LayoutParams.WRAP_CONTENT, so when the attribute is
			// missing onDraw treats the size as unset and fills in a default.
			mThumbWidth = a.getDimensionPixelSize(R.styleable.VerticalUnlock_v_unlock_thumb_height, -2);
			mThumbHeight = a.getDimensionPixelSize(R.styleable.VerticalUnlock_v_unlock_thumb_width, -2);
		} finally {
			a.recycle();
		}
		
		setMinimumHeight(fromDpToPx(200));
	}
	
	private int fromDpToPx(int dp){
        return (int)TypedValue
        		.applyDimension(
        				TypedValue.COMPLEX_UNIT_DIP, dp,
        				getResources().getDisplayMetrics());
    }
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		int deltaDown;
		int progress;
		
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			if (!mLocked) {
				event.getX();
				int downY = (int)event.getY();
				
				// A press starts a drag only when it lands inside the thumb's current vertical
				// span. Otherwise the event falls through to the default handling at the end.
				int top = getThumbTop();
				int dy = mThumbWidth;
				
				//move y out of thumb
				if ((downY < top)
						|| (downY > top + dy)) {
					break;
				}
				
				// The progress and y at the press are kept, so each move is measured from the
				// press and not from the previous move.
				mDownProgress = mProgress;
				mDownY = downY;
				mPressed = true;
				
				Log.i("UNLOCK", "down");
				
				setPressed(true);
				return true;
			}
			break;

		case MotionEvent.ACTION_MOVE:
			if (!mLocked && mPressed) {
				int y = (int) event.getY();
				deltaDown = y - mDownY;
				// Drag distance is scaled to the track. With a 400px track, moving 100px down adds
				// 100 * 100 / 400 = 25, and the result is clamped to 0..100.
				progress = mDownProgress + (deltaDown * mMax / getTrackLength());
				if (progress < 0) {
					progress = 0;
				}
				if (progress > mMax) {
					progress = mMax;
				}
				mProgress = progress;
				
				Log.i("UNLOCK", String.format("move, deltaDown=%d, progress=%d", deltaDown, progress));

				invalidate();
				return true;
			}
			break;

		case MotionEvent.ACTION_UP:
			//release
			mPressed = false;
			if (!mLocked) {
				// Given a single value, the animator reads its start from getProgress. It then
				// calls setProgress on each frame, which redraws, so the thumb slides back to the
				// top.
				if (mProgress < mMax) {
					//roll back
					ObjectAnimator animator = ObjectAnimator.ofInt(this, "Progress", 0);
					animator.setInterpolator(new AccelerateDecelerateInterpolator());
					animator.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
					animator.start();
					
					Log.i("UNLOCK", "roll back");
				} else {
					// Locking makes later presses and moves be ignored, so the listener fires once
					// until reset.
					mLocked = true;
					if (mOnUnlockListener != null) {
						mOnUnlockListener.onUnlock();
					}
				}
			}
			
			setPressed(false);	
			
			break;

		default:
			break;
		}

		return super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int dw, dh;
		int paddingLeft, paddingTop;
		
		//default thumb size when not set
		if (mThumbWidth == ViewGroup.LayoutParams.WRAP_CONTENT) {
			// Unset sizes are filled in here because the width is known once the view is laid out.
			// The thumb then spans the width minus the margin on each side.
			mThumbWidth = getWidth() - THUMB_MARGING * 2;
		}
		
		if (mThumbHeight == ViewGroup.LayoutParams.WRAP_CONTENT) {
			mThumbHeight = 80;
		}
		
		if(mIndicatorDrawable != null){
			dw = mIndicatorDrawable.getIntrinsicWidth();
			// The indicator is centered horizontally and sits half a thumb-plus-margins below the
			// middle. With a thumb of 80, a height of 500 and a 40px indicator, its top is 50 +
			// 250 - 20 = 280.
			dh = mIndicatorDrawable.getIntrinsicHeight();
			
			//below thumb background
			paddingTop = (mThumbHeight + THUMB_MARGING * 2) / 2 + getHeight() / 2 - dh / 2;
			//center of host
			paddingLeft = (getWidth() - dw) / 2;
			
			//progress increase, alpha descrease
			int alpha = 255 * (mMax - mProgress) / mMax;
			Timber.d("alpha: " + alpha);
			// Alpha falls linearly from 255 at progress 0 to 0 at 100. At progress 25 it is 255 *
			// 75 / 100 = 191.
			mIndicatorDrawable.setAlpha(alpha);
			mIndicatorDrawable.setBounds(paddingLeft, paddingTop, 
					paddingLeft + dw, paddingTop + dh);

			mIndicatorDrawable.draw(canvas);
		}
		
		int top, left, right, bottom;
		
		if (mThumbBackgroundDrawable != null) {
			top = getThumbTop();
			left = getThumbLeft();
			right = left + mThumbWidth;
			bottom = top + mThumbHeight;

			int[] mDrawableState = getDrawableState();
			if (mThumbBackgroundDrawable.isStateful()) {
				mThumbBackgroundDrawable.setState(mDrawableState);
			}
			Timber.d(Arrays.toString(getDrawableState()));
			mThumbBackgroundDrawable.setBounds(left, top, right, bottom);

			mThumbBackgroundDrawable.draw(canvas);
		}

		if (mThumbIconDrawable != null) {
			int dw_thumb = mThumbIconDrawable.getIntrinsicWidth();
			int dh_thumb = mThumbIconDrawable.getIntrinsicHeight();
			// The icon keeps its intrinsic size and is centered inside the thumb rectangle.
			int top_thumb = getThumbTop() + (mThumbHeight - dh_thumb) / 2;
			int left_thumb = getThumbLeft() + (mThumbWidth - dw_thumb) / 2;


			mThumbIconDrawable.setBounds(
					left_thumb, top_thumb,
					left_thumb + dw_thumb,
					top_thumb + dh_thumb);
			mThumbIconDrawable.draw(canvas);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {  
		int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
		
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		
		Drawable drawable = mThumbIconDrawable;
		
		//size to the thumb icon when not exact
		
		if (widthSpecMode != MeasureSpec.EXACTLY) {
			// When the width is not exact, it wraps the icon plus horizontal padding. An intrinsic
			// width of -1 means the drawable has none, so the given size is kept.
			if (drawable != null && drawable.getIntrinsicWidth() != -1)
				width = drawable.getIntrinsicWidth() + getPaddingLeft() + getPaddingRight();
		}

		if (heightSpecMode != MeasureSpec.EXACTLY) {
			// Height wraps the icon plus vertical padding but never drops below the 200dp minimum
			// set in the constructor.
			if ((drawable == null)
					|| (drawable.getIntrinsicHeight() == -1)) {
				// use max MinimumHeight if there is no valid contents
				height = getMinimumHeight();
			} else {
				height = drawable.getIntrinsicHeight() + getPaddingTop() + getPaddingBottom();
				if (height < getMinimumHeight())
					height = getMinimumHeight();
			}
		}

		 setMeasuredDimension(width, height);
	}
	
	private int getThumbLeft() {
		return getPaddingLeft() + THUMB_MARGING;
	}
	
	private int getThumbTop() {
		// Progress is mapped onto the track. With no padding, a 400px track and progress 50, the
		// top is 10 + 50 * 400 / 100 = 210.
		return getPaddingTop() + THUMB_MARGING + mProgress * getTrackLength() / mMax;
	}
	
	private int getTrackLength(){
		// This is the travel left for the thumb's top edge. With a height of 500, a thumb height
		// of 80 and no padding, it is 500 - 80 - 20 = 400.
		return getHeight() - mThumbHeight - getPaddingTop() - getPaddingBottom() - 2 * THUMB_MARGING;
	}
	
	public void setOnUnlockListener(OnUnlockListener onUnlockListener) {
		this.mOnUnlockListener = onUnlockListener;
	}

	public void reset() {
		mProgress = 0;
		mLocked = false;
		invalidate();
	}

	public interface OnUnlockListener {
		/**
		 * Invoked when user moves the slider thumb to the end and releases it.
		 */
		void onUnlock();
	}

	public int getProgress() {
		return mProgress;
	}

	/**
	 * This is also the target of the roll-back animator's "Progress" property, and the value is
	 * stored without clamping.
	 */
	public void setProgress(int mProgress) {
		this.mProgress = mProgress;
		invalidate();
	}
	
	public int getThumbResId() {
		return mThumbResId;
	}

	public void setThumbResId(int mThumbResId) {
		this.mThumbResId = mThumbResId;
		mThumbIconDrawable = getResources().getDrawable(mThumbResId);
	}

	public int getIndicatorResId() {
		return mIndicatorResId;
	}

	public void setIndicatorResId(int mIndicatorResId) {
		this.mIndicatorResId = mIndicatorResId;
		mIndicatorDrawable = getResources().getDrawable(mIndicatorResId);
	}
}
