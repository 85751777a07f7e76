/*
 * Draws a thin horizontal bar whose filled part grows as progress is added toward a total.
 * setTotal starts a new run by zeroing the progress and the fill. addProgress turns the running
 * ratio into a pixel width, using the view width at the time of the call. onDraw paints the
 * background and then a rectangle of that width. For measuring, the width keeps the spec size, and
 * the height is the bar height unless the parent fixes it.
 */
package net.quamevel.transroute.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class LineProgressBar extends View {

    private Paint paint;
    private long progress;
    private long total;
    private int mode;

    private int backgroundColor;
    private int progressColor;
    private float barHeight;
    private float filledWidth;

    public LineProgressBar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initPaint();
        this.backgroundColor = 0xFF668800;
        this.progressColor = 0xFF9977FF;
    }

    /**
     * Returns the size carried by the spec in every mode, since the branches leave it unchanged.
     */
    private int measureWidth(int width) {
        int mode = View.MeasureSpec.getMode(width);
        int result = View.MeasureSpec.getSize(width);
        if (mode == MeasureSpec.EXACTLY) {
            result = result;
        } else if (mode == MeasureSpec.AT_MOST) {
            result = Math.min(result, result);
        }
        return result;
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(16);
        paint.setColor(Color.BLACK);
        setPadding(3, 3, 3, 3);

        this.barHeight = 5;
        filledWidth = 0;

        // Defaults to 100, so addProgress works before setTotal is called.
        total = 100;
    }

    private int measureHeight(int height) {
        int mode = View.MeasureSpec.getMode(height);
        int size = View.MeasureSpec.getSize(height);
        int result = size;
        if (mode == MeasureSpec.EXACTLY) {
            result = size;
        } else {
            // Outside EXACTLY, the height is the 5 px bar height, cut to the parent's limit under
            // AT_MOST. For example, AT_MOST 3 gives 3.
            result = (int) barHeight;
            if (mode == MeasureSpec.AT_MOST) {
                result = Math.min(result, size);
            }
        }
        return result;
    }

    public void addProgress(long add) {
        // Ignores the call when total or the step is not positive, or when progress has already
        // reached total. This also keeps the division below from dividing by zero.
        if (this.total > 0l && add > 0l && this.progress < this.total) {
            this.progress += add;
            // Example: with total 100 and width 200, progress moving from 20 to 50 gives a ratio
            // of 0.5 and a 100 px fill. A ratio of 1 or more fills the whole width, so any
            // overshoot is capped.
            float percentage = (float) this.progress / this.total;
            if (percentage >= 1) {
                filledWidth = getWidth();

            } else {
                // The fill is a pixel value fixed at this point, so it is not rescaled if the
                // width later changes.
                filledWidth = getWidth() * percentage;
            }
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(backgroundColor);

        // Mode 0 switches the paint to progressColor. Any other mode draws with whatever color the
        // paint already holds.
        if (mode == 0) {
            paint.setColor(progressColor);
            canvas.drawRect(0, 0, filledWidth, barHeight, paint);
        } else {
            canvas.drawRect(0, 0, filledWidth, barHeight, paint);
        }
    }

    @Override
    protected void onMeasure(int width, int height) {
        int measuredWidth = measureWidth(width);
        int measuredHeight = measureHeight(height);
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    public void setTotal(long total) {
        this.total = total;
        // Resets progress, so the new total starts from an empty bar.
        progress = 0;
        filledWidth = 0;
        invalidate();
    }
}
