/*
 * A View whose drawing is driven by a repeating ValueAnimator. startRippleAnimation creates the
 * animator; each tick stores its value in progress and calls invalidate, and onDraw draws three
 * rings from that value. Nothing is drawn while the animator is not running, and detaching from
 * the window cancels it.
 */
package com.tools.animation;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws rings that grow out of the centre and fade while the animation runs.
 */
public class RippleAnimation extends View {
    /**
     * Rings are spaced a third of a cycle apart.
     */
    private static final int RINGS = 3;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private float progress;

    public RippleAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
        paint.setColor(Color.rgb(37, 211, 102));
    }

    public void startRippleAnimation() {
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(3000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public boolean isRippleAnimationRunning() {
        return animator != null && animator.isRunning();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) {
            animator.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!isRippleAnimationRunning()) {
            return;
        }
        // The largest ring just touches the shorter side of the view.
        float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
        for (int i = 0; i < RINGS; i++) {
            // Each ring is offset by i/RINGS and wrapped into 0..1: at progress 0.5 the rings sit
            // at 0.5, 0.83 and 0.17 of the maximum radius.
            float fraction = (progress + (float) i / RINGS) % 1f;
            // Alpha falls as a ring grows: fraction 0.5 gives 127, and a fraction near 1 gives an
            // almost transparent ring.
            paint.setAlpha((int) (255 * (1 - fraction)));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, maxRadius * fraction, paint);
        }
    }
}
