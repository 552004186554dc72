/*
 * Draws a square icon: the picker drawable always fills the middle half, and while selected a
 * translucent backdrop sits behind it with a small swatch of the chosen color at the lower right.
 * initialize reads optional XML attributes and builds the paints. onMeasure sets the side length
 * target, which scales every shape in onDraw. setIsPickerSelected updates the state and the swatch
 * paint, then redraws.
 */
package com.welrovik.instagrids.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.welrovik.instagrids.R;

public class ColorPickerIcon extends View{
    private boolean isPickerSelected = false;
    private int selectedColor = Color.WHITE;
    private int backgroundColor;
    private float target;
    private Paint backPaint;
    private Paint colorPaint;
    private Paint clearPaint;
    private Drawable picker;

    public ColorPickerIcon(Context context) {
        super(context);
        initialize(context, null);
    }

    public ColorPickerIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public ColorPickerIcon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs);
    }

    /**
     * Attributes are read before the paints are built because initColorPaint copies selectedColor
     * only once; without attributes the field defaults, unselected and white, remain.
     */
    private void initialize(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ColorPickerIcon);
            if (a != null) {
                isPickerSelected = a.getBoolean(R.styleable.ColorPickerIcon_picker_isSelected, false);
                selectedColor = a.getColor(R.styleable.ColorPickerIcon_picker_selectedColor, Color.WHITE);
                a.recycle();
            }
        }

        picker = getResources().getDrawable(R.drawable.icon_picker);
        backgroundColor = Color.parseColor("#7fffffff");

        initBackPaint();
        initColorPaint();
        initClearPaint();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        float width = MeasureSpec.getSize(widthMeasureSpec);
        float height = MeasureSpec.getSize(heightMeasureSpec);

        // The smaller spec size wins, whatever the spec mode, so the view is square: a 200 by 120
        // spec gives 120 by 120.
        target = Math.min(width, height);

        setMeasuredDimension((int)target, (int)target);
    }

    public void setIsPickerSelected(boolean isPickerSelected, int selectedColor) {
        this.isPickerSelected = isPickerSelected;
        this.selectedColor = selectedColor;
        // colorPaint keeps its own copy of the color, so without this the swatch would still show
        // the old one.
        colorPaint.setColor(selectedColor);
        invalidate();
    }

    public boolean isPickerSelected() {
        return isPickerSelected;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isPickerSelected) {
            // For target 120 this draws a backdrop of radius 58 centered at 60,60, then a circle
            // of radius 28 and the color dot of radius 13, both centered at 105,105.
            canvas.drawCircle(target * 0.5f, target * 0.5f, target * 0.5f - 2, backPaint);
            canvas.drawCircle(target * 0.875f, target * 0.875f, target * 0.25f - 2, clearPaint);
            canvas.drawCircle(target * 0.875f, target * 0.875f, target * 0.125f - 2, colorPaint);
        }

        // For target 120 the picker spans 30,30 to 90,90; it is drawn last so it stays above the
        // backdrop.
        picker.setBounds((int)(target * 0.25f), (int)(target * 0.25f), (int)(target* 0.75f), (int)(target * 0.75f));
        picker.draw(canvas);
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

    private void initClearPaint() {
        clearPaint = new Paint();
        clearPaint.setAntiAlias(true);
        clearPaint.setColor(getResources().getColor(R.color.colorPrimaryDark));
    }
}
