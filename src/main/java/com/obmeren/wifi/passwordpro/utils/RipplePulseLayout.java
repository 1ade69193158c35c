/*
 * Runs an endlessly repeating 1.5-second animator whose fraction, from 0 to 1, drives both the
 * radius and the fading of one filled circle in the accent colour. Each animation frame stores the
 * fraction and invalidates the view, and onDraw paints from it. Detaching cancels the animator,
 * and startRippleAnimation must be called again to resume.
 */
package com.obmeren.wifi.passwordpro.utils;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.obmeren.wifi.passwordpro.R;

/** A layout that draws a circle pulsing out from its centre behind its children. */
public class RipplePulseLayout extends RelativeLayout {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
    private float fraction;

    public RipplePulseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Layouts skip onDraw by default; without this call the circle would never be painted.
        setWillNotDraw(false);
        paint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
        animator.setDuration(1500);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fraction = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
    }

    public void startRippleAnimation() {
        // The guard keeps a repeated call from restarting the pulse from its centre.
        if (!animator.isStarted()) animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        animator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Opacity falls as the circle grows: at fraction 0.5 the alpha is 127 and the radius is
        // half of the largest circle that fits.
        paint.setAlpha((int) (255 * (1 - fraction)));
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f * fraction, paint);
    }
}
