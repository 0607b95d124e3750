/*
 * Each frame interpolates the target's layout height and its top and bottom margins linearly, from
 * the values read in initialize to the requested ones. The new values are written back through
 * setLayoutParams so the parent lays the view out again.
 */
package com.zallalor.android.laizhan.widget;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates a view's height, and its top and bottom margins, from their current values to the
 * given ones.
 */
public class ChangeYSizeAnimation extends Animation {

    /**
     * Target margins in pixels. This must not be null when the view's layout params carry margins,
     * because applyTransformation reads it without a check.
     */
    public static class MarginSpec {
        final int top;
        final int bottom;

        public MarginSpec(int top, int bottom) {
            this.top = top;
            this.bottom = bottom;
        }
    }

    /**
     * Target height in pixels, reached when t is 1.
     */
    public static class HeightSpec {
        final int height;

        public HeightSpec(int height) {
            this.height = height;
        }
    }

    /** Grows to the given measured height, then leaves the height to wrap its content. */
    public static class WrapContentHeightSpec extends HeightSpec {
        public WrapContentHeightSpec(int measuredHeight) {
            super(measuredHeight);
        }
    }

    private final View mTarget;
    private final HeightSpec mHeight;
    private final MarginSpec mMargin;
    private int mFromHeight;
    private int mFromTop;
    private int mFromBottom;

    public ChangeYSizeAnimation(View target, HeightSpec height, MarginSpec margin) {
        mTarget = target;
        mHeight = height;
        mMargin = margin;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        ViewGroup.LayoutParams lp = mTarget.getLayoutParams();
        // MATCH_PARENT and WRAP_CONTENT are negative, so for those the view's current laid-out
        // height is used as the starting height.
        mFromHeight = lp.height >= 0 ? lp.height : mTarget.getHeight();
        // Without margin params the start margins stay 0 and are never applied.
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            mFromTop = ((ViewGroup.MarginLayoutParams) lp).topMargin;
            mFromBottom = ((ViewGroup.MarginLayoutParams) lp).bottomMargin;
        }
    }

    @Override
    protected void applyTransformation(float t, Transformation transformation) {
        ViewGroup.LayoutParams lp = mTarget.getLayoutParams();
        // Example: animating from 0 toward a WrapContentHeightSpec of 300, t = 0.5 sets 150, and t
        // = 1 sets WRAP_CONTENT instead of a fixed 300.
        if (t >= 1f && mHeight instanceof WrapContentHeightSpec) {
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            // The cast truncates, so intermediate heights round toward the start value; at t = 1
            // the product equals the full difference and the exact target is reached.
            lp.height = (int) (mFromHeight + (mHeight.height - mFromHeight) * t);
        }
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
            mlp.topMargin = (int) (mFromTop + (mMargin.top - mFromTop) * t);
            mlp.bottomMargin = (int) (mFromBottom + (mMargin.bottom - mFromBottom) * t);
        }
        // setLayoutParams requests a new layout, which makes each frame's change visible.
        mTarget.setLayoutParams(lp);
    }

    @Override
    public boolean willChangeBounds() {
        // Tells the framework this animation changes the view's bounds and is not only a drawing
        // transform.
        return true;
    }
}
