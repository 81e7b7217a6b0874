/*
 * Draws a grey full ring, a primary-coloured arc over it that starts at the top and runs
 * clockwise, and the percentage as centred text. setPercentage stores the value and works out the
 * sweep and the label ahead of time, so onDraw only reads them.
 */
package com.jalvera.cabinet.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.jalvera.cabinet.R;

/**
 * Ring chart of a percentage, with the value written in its middle.
 */
public class CircleChart02View extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRing = new RectF();
    private int mPercentage;
    private float mSweep;
    private String mLabel = "";

    public CircleChart02View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPercentage(int percentage) {
        mPercentage = percentage;
        chartRender();
    }

    /**
     * Works out the arc and the label that onDraw shows for the current percentage.
     */
    public void chartRender() {
        // Degrees of arc: 30 percent gives 360 * 30 / 100 = 108.
        mSweep = 360f * mPercentage / 100;
        mLabel = mPercentage + "%";
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The ring fits the shorter side and is centred. A 240 by 120 view gives size 120, stroke
        // 10 and a ring from (70, 10) to (170, 110).
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 12;
        mRing.set((getWidth() - size) / 2 + stroke, (getHeight() - size) / 2 + stroke,
                (getWidth() + size) / 2 - stroke, (getHeight() + size) / 2 - stroke);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke);
        mPaint.setColor(getResources().getColor(R.color.rgbDDD));
        canvas.drawArc(mRing, 0, 360, false, mPaint);
        mPaint.setColor(getResources().getColor(R.color.colorPrimary));
        // -90 degrees is the top, because Android measures angles from three o'clock.
        canvas.drawArc(mRing, -90, mSweep, false, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.DKGRAY);
        mPaint.setTextSize(size / 5);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // The baseline is moved down by size/14 so the text sits near the middle instead of above
        // it.
        canvas.drawText(mLabel, getWidth() / 2f, getHeight() / 2f + size / 14, mPaint);
    }
}
