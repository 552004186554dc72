/*
 * Draws a square color swatch: a circle of the chosen color that shrinks and gains a translucent
 * backdrop while selected. initialize reads optional XML attributes and builds both paints.
 * onMeasure fixes the side length that onDraw scales by, and setIsPickerSelected toggles the
 * selected look and redraws.
 */
package com.welrovik.instagrids.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.welrovik.instagrids.R;

public class ColoredView extends View{
    private boolean isPickerSelected = false;
    private int selectedColor = Color.WHITE;
    private int backgroundColor;
    private float target;
    private Paint backPaint;
    private Paint colorPaint;

    public ColoredView(Context context) {
        super(context);
        initialize(context, null);
    }

    public ColoredView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public ColoredView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs);
    }

    /**
     * Attributes are read before initColorPaint copies selectedColor; without attributes the view
     * starts unselected and white.
     */
    private void initialize(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ColoredView);
            if (a != null) {
                isPickerSelected = a.getBoolean(R.styleable.ColoredView_colored_isSelected, false);
                selectedColor = a.getColor(R.styleable.ColoredView_colored_color, Color.WHITE);
                a.recycle();
            }
        }

        backgroundColor = Color.parseColor("#7fffffff");

        initBackPaint();
        initColorPaint();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        float width = MeasureSpec.getSize(widthMeasureSpec);
        float height = MeasureSpec.getSize(heightMeasureSpec);

        // The smaller spec size becomes both sides, so 300 by 200 measures as 200 by 200.
        target = Math.min(width, height);

        setMeasuredDimension((int)target, (int)target);
    }

    /**
     * Only the flag changes; the swatch color stays whatever it was at construction, because
     * colorPaint is never updated after that.
     */
    public void setIsPickerSelected(boolean isPickerSelected) {
        this.isPickerSelected = isPickerSelected;
        invalidate();
    }

    public boolean isPickerSelected() {
        return isPickerSelected;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isPickerSelected) {
            canvas.drawCircle(target * 0.5f, target * 0.5f, target * 0.5f, backPaint);
        }
        // For target 100, the selected look is a radius 50 backdrop under a radius 20 swatch; the
        // unselected look is only a radius 30 swatch.
        canvas.drawCircle(target * 0.5f, target * 0.5f, isPickerSelected ? target*0.2f : target * 0.3f, colorPaint);
    }

    private void initBackPaint() {
        backPaint = new Paint();
        backPaint.setAntiAlias(true);
        backPaint.setColor(backgroundColor);
    }

    private void initColorPaint() {
        colorPaint = new Paint();
        colorPaint.setAntiAlias(true);
        colorPaint.setColor(selectedColor);
    }
}
