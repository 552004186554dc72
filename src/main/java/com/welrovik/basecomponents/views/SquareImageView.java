/*
 * Image view that, after the normal measure pass, can force a square size whose side is the
 * measured width, the height, their average or the smaller of the two, as chosen by the
 * siv_orientation attribute. It also ignores recycled bitmaps and catches any exception thrown
 * while drawing.
 */
package com.welrovik.basecomponents.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.welrovik.basecomponents.R;

public class SquareImageView extends AppCompatImageView {


    private final int NONE = -1;
    private final int BY_WIDTH = 0;
    private final int BY_HEIGHT = 1;
    private final int BY_AVERAGE = 2;
    private final int BY_MIN_VALUE = 3;

    /**
     * A view built with only a Context keeps 0 and is squared by width; the attribute constructors
     * read siv_orientation instead, defaulting to NONE when it is absent.
     */
    private int orientation = 0;

    // measured height of the view
    private int height;

    // measured width of the view
    private int width;

    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs);
    }

    private void initialize(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SquareImageView);
        orientation = array.getInt(R.styleable.SquareImageView_siv_orientation, NONE);
        array.recycle();
        setDrawingCacheEnabled(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        height = getMeasuredHeight();
        width = getMeasuredWidth();

        if (orientation != NONE) {
            switch (orientation) {
                case BY_WIDTH:
                    setMeasuredDimension(width, width);
                    break;

                case BY_HEIGHT:
                    setMeasuredDimension(height, height);
                    break;

                case BY_AVERAGE:
                    // With width 300 and height 200 both sides become (500 * 0.5) = 250.
                    setMeasuredDimension((int) ((height + width) * 0.5f),
                                         (int) ((height + width) * 0.5f));
                    break;

                case BY_MIN_VALUE:
                    // With 300 by 200 both sides become 200.
                    setMeasuredDimension(Math.min(width, height), Math.min(width, height));
                    break;
            }
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // A recycled bitmap is dropped and the current image stays; null still passes through and
        // clears it.
        if (bm == null || !bm.isRecycled()) {
            super.setImageBitmap(bm);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            // Any Throwable from drawing is caught, so a failed draw leaves that frame unpainted.
            super.onDraw(canvas);
        } catch (Throwable e) {

        }
    }
}
