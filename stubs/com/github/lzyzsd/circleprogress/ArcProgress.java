/* Stand-in for the circleprogress view library, which no registry here serves: a plain arc gauge. */
package com.github.lzyzsd.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ArcProgress extends View {
    private static final int MAX = 100;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int progress;
    private String bottomText = "";
    private String suffixText = "";

    public ArcProgress(Context context, AttributeSet attrs) {
        // XML attributes are not read here, unlike in the library's view, so stroke, text size and
        // colours stay fixed and progress starts at 0 whatever the layout sets.
        super(context, attrs);
        paint.setStrokeWidth(16);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(40);
    }

    public void setProgress(int progress) {
        this.progress = Math.min(progress, MAX);
        invalidate();
    }

    public void setBottomText(String bottomText) {
        this.bottomText = bottomText;
        invalidate();
    }

    public String getBottomText() {
        return bottomText;
    }

    public void setSuffixText(String suffixText) {
        this.suffixText = suffixText;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        bounds.set(16, 16, getWidth() - 16, getHeight() - 16);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(bounds, 135, 270, false, paint);
        paint.setColor(Color.rgb(21, 101, 192));
        canvas.drawArc(bounds, 135, 270f * progress / MAX, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        canvas.drawText(progress + " " + suffixText, getWidth() / 2f, getHeight() / 2f, paint);
        canvas.drawText(bottomText, getWidth() / 2f, getHeight() - 32, paint);
    }
}
