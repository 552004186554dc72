/*
 * Shows a photo through an image matrix that one finger pans and two fingers pinch-zoom, overlays
 * a 3x3 guide grid with tinted cells, and crops the visible part on an IO thread. The nine values
 * of gridMatrix act as cell flags: 1 or 2 marks a used row and 2 also tints that cell. onMeasure
 * turns the flags into a height of one to three thirds of the width and the line count used by
 * onDraw. setFrame refits the matrix to the width, zoomTo and touch moves change it, and cutting
 * keeps the image inside the view. getGridBitmap crops with that matrix through generate, then
 * paints the tinted cells onto the crop.
 */
package com.welrovik.instagrids.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.welrovik.basecomponents.utils.Utils;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

public class ScaleImageView extends AppCompatImageView implements View.OnTouchListener {

    private int mPrevMoveX;
    private int mPrevMoveY;
    private float mPrevDistance;
    private boolean isScaling;
    private float mScale;

    /**
     * setFrame replaces this with mMinScale + 5, so the ceiling is additive: a 0.72 fit allows
     * scales up to 5.72.
     */
    private float mMaxScale = 5; /* 5倍まで拡大 */

    /**
     * Scratch array shared by getValue and every getter built on it; a value is only read out of
     * it right after the fill.
     */
    private final float[] mMatrixValues = new float[9];
    private Matrix mMatrix;

    /**
     * ディスプレイのwidth/height
     */
    private int mWidth;
    private int mHeight;

    private int mIntrinsicWidth;
    private int mIntrinsicHeight;

    private float mMinScale;

    private Paint linePaint;

    private Context mContext;
    private Paint clearPaint;
    private Paint colorPaint;
    private int gridColor = Color.WHITE;
    private int squareColor = Color.WHITE;

    /**
     * Only its nine values are read, as cell flags in row order, never as a transform: 0 is empty,
     * 1 marks a used row, 2 also tints the cell.
     */
    private Matrix gridMatrix;
    private float height;
    /**
     * Cell side, one third of the measured width, shared by onDraw and getRect.
     */
    private float param;
    private float width;
    private int lines;
    private Bitmap photo;

    public ScaleImageView(Context context) {
        super(context);
        this.mContext = context;
        initialize();
    }

    public ScaleImageView(Context context, AttributeSet attr) {
        super(context, attr);
        this.mContext = context;
        initialize();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // photo keeps the full bitmap that generate crops. Calling initialize afterwards attaches
        // the touch listener once a drawable exists and resets the grid flags to the one-row
        // default, which undoes an earlier setGridMatrix.
        photo = bm;
        if (bm != null) {
            mIntrinsicHeight = bm.getHeight();
            mIntrinsicWidth = bm.getWidth();
        }
        super.setImageBitmap(bm);

        initialize();
    }

    /**
     * The paints are rebuilt on each call. The square paint takes squareColor again, but the line
     * paint goes back to black, so a grid color has to be set again after a new bitmap. mMatrix is
     * a fresh identity until setFrame runs.
     */
    private void initialize() {
        initLinePaint();
        initClearPaint();
        initColorPaint();
        // The MATRIX scale type makes the view draw through setImageMatrix, which every zoom, pan
        // and clamp below depends on.
        this.setScaleType(ScaleType.MATRIX);
        mMatrix = new Matrix();

        Drawable d = getDrawable();
        if (d != null) {
            mIntrinsicWidth = d.getIntrinsicWidth();
            mIntrinsicHeight = d.getIntrinsicHeight();
            setOnTouchListener(this);
        }
        gridMatrix = new Matrix();
        // Default flags: the top row is used and no cell is tinted, which gives one row of height.
        gridMatrix.setValues(new float[]{1,1,1,
                0,0,0,
                0,0,0});
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (gridMatrix != null){
            float[] values = new float[9];
            gridMatrix.getValues(values);
            lines = 0;
            // A row counts when any of its cells is 1 or 2. Each later match overwrites lines, so
            // the last row whose test holds wins; the default grid gives 1.
            if(values[0] == 1 || values[0] == 2 || values[1] == 1|| values[1] == 2 || values[2] == 1|| values[2] == 2) {
                lines = 1;
            }

            if(values[3] == 1 || values[3] == 2 || values[4] == 1|| values[4] == 2 || values[5] == 1|| values[5] == 2) {
                lines = 2;
            }

            if(values[6] == 1 || values[6] == 2 || values[7] == 1|| values[7] == 2 || values[8] == 1|| values[8] == 2) {
                lines = 3;
            }
            height = 0;
            width = MeasureSpec.getSize(widthMeasureSpec);

            param = width / 3;
            switch (lines) {
                case 1: height = width/3;
                    break;
                case 2: height = width/3*2;
                    break;
                case 3: height = width;
                    break;
            }


            setMeasuredDimension((int) width, (int) height);

            // The same pixel size is written into the layout params, so later layout passes use it
            // as a fixed size.
            if (getLayoutParams() != null) {
                getLayoutParams().height = (int)height;
                getLayoutParams().width = (int)width;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
            // Tinted cells are drawn over the photo and under the lines.
            overlaySquare(canvas);


            // Vertical lines at one and two thirds span the measured height. A horizontal line at
            // one third is added for two rows, and another at two thirds for three rows; the outer
            // border is not drawn.
            if (lines > 0) {
                canvas.drawLine(param, 0, param, height, linePaint);
                canvas.drawLine(param * 2, 0, param * 2, height, linePaint);
                if (lines > 1) {
                    canvas.drawLine(0, param, width, param, linePaint);
                    if (lines > 2) {
                        canvas.drawLine(0, 2 * param, width, 2 * param, linePaint);
                    }
                }
            }
        } catch (Throwable ignored) {

        }
    }

    private void overlaySquare(Canvas canvas) {
        try {
            float[] values = new float[9];
            gridMatrix.getValues(values);

            // Each cell flagged 2 is filled with the 204-alpha paint, about 80 percent opaque.
            for (int i = 0; i < values.length; i++) {
                if(values[i] == 2) {
                    canvas.drawRect(getRect(i), colorPaint);
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

    }

    private RectF getRect(int number) {
        return getRect(number, param);
    }

    /**
     * Cells are numbered row by row: with param 360, cell 5 (row 1, column 2) covers 720,360 to
     * 1080,720. Numbers outside 0 to 8 give null.
     */
    private RectF getRect(int number, float param) {
        switch (number) {
            case 0: return new RectF(0, 0, param * 1, param * 1);
            case 1: return new RectF(param * 1,0, param * 2, param * 1);
            case 2: return new RectF(param * 2,0, param * 3, param * 1);
            case 3: return new RectF(0, param * 1,param * 1, param * 2);
            case 4: return new RectF(param * 1, param * 1,param * 2, param * 2);
            case 5: return new RectF(param * 2, param * 1,param * 3, param * 2);
            case 6: return new RectF(0, param * 2,param * 1, param * 3);
            case 7: return new RectF(param * 1, param * 2,param * 2, param * 3);
            case 8: return new RectF(param * 2, param * 2,param * 3, param * 3);
        }
        return null;
    }

    private void initClearPaint() {
        clearPaint = new Paint();
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    private void initColorPaint() {
        colorPaint = new Paint();
        colorPaint.setAntiAlias(true);
        colorPaint.setColor(squareColor);
        colorPaint.setAlpha(204);
        colorPaint.setStyle(Paint.Style.FILL);
    }

    private void initLinePaint() {
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setColor(Color.BLACK);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(Utils.dpToPx(1, mContext));
    }

    RectF screenFrame;

    /**
     * Each call resets mMatrix, so any zoom and pan the user made is discarded and the image is
     * refit to the new width.
     */
    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        screenFrame = new RectF(l, t, r, b);
        mWidth = r - l;
        mHeight = b - t;
        mMatrix.reset();


        /*
        * 縦横比を維持して、横軸をdisplayに合わせた時のscale
        */
        // Fits the shorter image side to the view width: a 2000x1500 image in a 1080 wide view
        // gives 0.72. A zero intrinsic size gives an infinite or NaN scale.
        mScale = (float) mWidth / Math.min(mIntrinsicWidth, mIntrinsicHeight);

        int paddingHeight = 0;
        int paddingWidth = 0;

        /* 縦横比を維持して、拡大縮小 */
        mMatrix.postScale(mScale, mScale);
        /* 移動 */
        mMatrix.postTranslate(paddingWidth, paddingHeight);

        setImageMatrix(mMatrix);

        /* 離すと最低この倍率のサイズまで戻る */
        mMinScale = mScale;
        mMaxScale = mMinScale + 5;

        // cutting runs with mWidth and mHeight of this frame, which centers an image smaller than
        // the view before super.setFrame applies it.
        cutting();
        return super.setFrame(l, t, r, b);
    }


    /**
     * Fills the shared scratch array and returns one of the nine entries, such as Matrix.MSCALE_X.
     */
    protected float getValue(Matrix matrix, int whichValue) {
        matrix.getValues(mMatrixValues);
        return mMatrixValues[whichValue];
    }

    /**
     * 倍率を取得
     *
     * @return 倍率
     */
    protected float getScale() {
        // Every scale applied in this class is equal on both axes, so the x entry stands for both.
        return getValue(mMatrix, Matrix.MSCALE_X);
    }

    /**
     * X軸の移動値
     */
    public float getTranslateX() {
        return getValue(mMatrix, Matrix.MTRANS_X);
    }

    /**
     * Y軸の移動値
     */
    protected float getTranslateY() {
        return getValue(mMatrix, Matrix.MTRANS_Y);
    }

    String TAG = "logd";

    protected void maxZoomTo(int x, int y) {
        // Toggles between scales: at or within 0.1 of the minimum it zooms to mMaxScale, otherwise
        // back to the minimum, both as factors of the current scale.
        if (mMinScale == getScale() || getScale() - mMinScale <= 0.1f) {
            // From a scale of 0.72 with a 5.72 ceiling, the factor is about 7.94, which brings the
            // scale to the ceiling.
            float scale = mMaxScale / getScale();
            zoomTo(scale, x, y);

        } else {
            float scale = mMinScale / getScale();
            zoomTo(scale, x, y);
        }
    }

    /**
     * 拡大縮小
     *
     * @param scale 倍率
     * @param x     拡大の中心座標x
     * @param y     拡大の中心座標y
     */
    public void zoomTo(float scale, int x, int y) {

        // A factor that would go below the minimum is rejected, not clamped; shrinking factors
        // pass the upper check even above mMaxScale.
        if (getScale() * scale < mMinScale) {
            return;
        }

        if (scale >= 1 && getScale() * scale > mMaxScale) {
            return;
        }

        /*
        * 中心位置へ移動して
        * 拡大してもとに戻す
        */
        mMatrix.postScale(scale, scale);
        // postScale scales about the origin, so this shift keeps the view middle fixed: a factor
        // of 2 in a 1080 by 1080 view shifts by -540 on each axis.
        mMatrix.postTranslate(-(mWidth * scale - mWidth) / 2, -(mHeight
                * scale - mHeight) / 2);

        // The zoom point's offset from the view middle, times the factor, is then subtracted; a
        // point at the middle, as used by pinches, adds no shift.
        mMatrix.postTranslate(-((x - mWidth / 2) * scale), 0);
        mMatrix.postTranslate(0, -((y - mHeight / 2) * scale));
        setImageMatrix(mMatrix);
    }

    /**
     * 画像が画面外へいかないようにする
     */
    public void cutting() {
        // Displayed image size, truncated to whole pixels: a 2000 by 1500 image at 0.72 is 1440 by
        // 1080.
        int width = (int) (mIntrinsicWidth * getScale());
        int height = (int) (mIntrinsicHeight * getScale());

        // ここでxの通常は0だが、imageviewの軸がずれていることがあるため
        // ずれていると
        if (getTranslateX() < -(width - mWidth)) {
            // Clamps the translation to the range -(width - mWidth) to 0: for a 1440 wide image in
            // a 1080 view, x at -500 moves to -360, and a positive x goes to 0.
            mMatrix.postTranslate(-(getTranslateX() + width - mWidth), 0);
        }
        if (getTranslateX() > 0) {
            mMatrix.postTranslate(-getTranslateX(), 0);
        }
        if (getTranslateY() < -(height - mHeight)) {
            mMatrix.postTranslate(0, -(getTranslateY() + height - mHeight));
        }
        if (getTranslateY() > 0) {
            mMatrix.postTranslate(0, -getTranslateY());
        }

        // 画像のwidthがviewのwidthより小さい場合
        if (width < mWidth) {
            // An image narrower than the view has already been pinned to 0 by the clamps above, so
            // this centers it: an 800 wide image in a 1080 view shifts by 140.
            mMatrix.postTranslate((mWidth - width) / 2, 0);
        }
        // 画像のheightがviewのheigtより小さい場合
        if (height < mHeight) {
            mMatrix.postTranslate(0, (mHeight - height) / 2);
        }
        setImageMatrix(mMatrix);
    }

    /**
     * 指の距離を計算
     *
     * @param x0 x0
     * @param x1 x1
     * @param y0 y0
     * @param y1 y1
     */
    private float distance(float x0, float x1, float y0, float y1) {
        float x = x0 - x1;
        float y = y0 - y1;
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * 対角線のサイズを計算
     *
     * @return 対角線サイズ
     */
    private float dispDistance() {
        // The view diagonal, used to normalize finger movement.
        return (float) Math.sqrt(mWidth * mWidth + mHeight * mHeight);
    }

    /**
     * Always returns true, so the view keeps receiving the whole gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        float dist;
        float delta_scale;
        int touchCount = event.getPointerCount();

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_2_DOWN:
                // 2本指
                if (touchCount >= 2) {
                    // Falling through into the move branch makes no change, because the baseline
                    // just recorded gives a first step of factor 1 or a 0 pixel pan.
                    dist = distance(event.getX(0), event.getX(1),
                            event.getY(0), event.getY(1));
                    mPrevDistance = dist;
                    isScaling = true;
                } else { // 1本指

                    mPrevMoveX = (int) event.getX();
                    mPrevMoveY = (int) event.getY();

                }
                // falls through to the move handling
            case MotionEvent.ACTION_MOVE:

                // 2本指
                if (touchCount >= 2 && isScaling) {

                    dist = distance(event.getX(0), event.getX(1),
                            event.getY(0), event.getY(1));

                    /*
                     * 2本の指の移動距離を対角線サイズで割って拡大率を計算( 2 : mWidth = x : mPrevDistance
                     * ) isScalingをセットしている場合のみ実行される
                     */
                    delta_scale = (dist - mPrevDistance) / dispDistance();
                    mPrevDistance = dist;

                    // Worked example: fingers spreading 100 px in a 1080 by 1080 view (diagonal
                    // about 1527) give 0.065, and the factor becomes 1.065 squared, about 1.13.
                    // Closing fingers give a factor below 1.
                    delta_scale = delta_scale + 1; // めんどくさいので代入

                    /*
                     * xの二乗することで拡大率の変化をeasingしてる
                     */
                    delta_scale = delta_scale * delta_scale;

                    // The zoom is centered on the view middle, not between the fingers, and
                    // cutting then pulls the image back inside the view.
                    zoomTo(delta_scale, mWidth / 2, mHeight / 2);

                    cutting();
                } else if (!isScaling) { // 1本指
                    int distanceX = mPrevMoveX - (int) event.getX();
                    int distanceY = mPrevMoveY - (int) event.getY();
                    mPrevMoveX = (int) event.getX();
                    mPrevMoveY = (int) event.getY();


                    /* 同じposになるように移動 */
                    mMatrix.postTranslate(-distanceX, -distanceY);
                    cutting();
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_POINTER_2_UP:
                if (event.getPointerCount() <= 1) {
                    isScaling = false;
                }
                break;
        }
        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Registered in initialize once a drawable exists; it passes events to the ImageView base
        // handling instead of this class's onTouchEvent.
        return super.onTouchEvent(event);
    }

    public void setGridColor(int gridColor) {
        this.gridColor = gridColor;
        // Only the line paint takes this color; initialize resets that paint to black.
        linePaint.setColor(gridColor);
        invalidate();
    }

    public void setGridMatrix(Matrix gridMatrix) {
        // Layout is requested because a different number of used rows changes the view height.
        this.gridMatrix = gridMatrix;
        invalidate();
        requestLayout();
    }

    public void setSquareColor(@ColorInt int squareColor) {
        this.squareColor = squareColor;
        colorPaint.setColor(squareColor);
        // setColor also replaces alpha, so the 204 alpha has to be applied again.
        colorPaint.setAlpha(204);
        invalidate();
    }

    /**
     * The matrix is read when the Single is subscribed, not when generate is called, so the crop
     * follows the pan and zoom shown at that moment.
     */
    private Single<Bitmap> generate(Bitmap photo, boolean recycle) {
        return Single.create(e -> {
            long startTime = System.currentTimeMillis();
            float[] values = new float[9];
            mMatrix.getValues(values);
            float translateX = values[Matrix.MTRANS_X];
            float translateY = values[Matrix.MTRANS_Y];
            // These ratios map displayed-photo coordinates onto photo, so it may be a larger copy of
            // the same image; this.photo must be set or the Single fails.
            float scaleToOrigWidth = (float) photo.getWidth() / this.photo.getWidth();
            float scaleToOrigHeight = (float) photo.getHeight() / this.photo.getHeight();
            Log.d(TAG, "generate: " + scaleToOrigWidth + ", " + scaleToOrigHeight);
            float scaleX = values[Matrix.MSCALE_X];
            float scaleY = values[Matrix.MSCALE_Y];
            // Crop in displayed-photo pixels: translation -300 at scale 0.5 puts the left edge at
            // 600, and a 1080 px view spans 2160 px more, clamped to the shown photo's size.
            int l = Math.abs(Math.round(translateX / scaleX));
            int t = Math.abs(Math.round(translateY / scaleY));
            int r = Math.round(l + getMeasuredWidth() / scaleX);
            // Right and bottom are clamped to the displayed photo, so a crop near the edge comes
            // out narrower or shorter than the view.
            if (r > this.photo.getWidth()) {
                r = this.photo.getWidth();
            }
            int b = Math.round(t + getMeasuredHeight() / scaleY);
            if (b > this.photo.getHeight()) {
                b = this.photo.getHeight();
            }
            Rect bounds = new Rect(l, t, r, b);
            // If photo is twice the size of this.photo, bounds of 600,0 to 2000,800 become a 2800
            // by 1600 crop that starts at 1200,0.
            Bitmap crop = Bitmap.createBitmap(photo, (int) (bounds.left * scaleToOrigWidth), (int) (bounds.top * scaleToOrigHeight), (int) (bounds.width() * scaleToOrigWidth), (int) (bounds.height() * scaleToOrigHeight), null, true);
            // With recycle set, photo cannot be drawn once the crop is made.
            if (recycle) {
                photo.recycle();
                Runtime.getRuntime().gc();
            }
            Log.d("logd", "generate Time is: " + (System.currentTimeMillis() - startTime));

            e.onSuccess(crop);
        });

    }

    public Single<Bitmap> getGridBitmap() {
        // Crops the bitmap last given to setImageBitmap, without recycling it.
        return getGridBitmap(photo, false);
    }

    public Single<Bitmap> getGridBitmap(Bitmap photo, boolean recycle) {
        // doOnError only prints the error, which still reaches the subscriber.
        return generate(photo, recycle).doOnError(Throwable::printStackTrace).flatMap(bitmap -> {
            long startTime = System.currentTimeMillis();
            Canvas canvas = new Canvas(bitmap);
            // Cell size comes from the crop width in integer pixels: a crop 1441 wide gives cells
            // 480 wide.
            int param = bitmap.getWidth() / 3;
            float[] values = new float[9];
            gridMatrix.getValues(values);

            for (int i = 0; i < values.length; i++) {
                if(values[i] == 2) {
                    canvas.drawRect(getRect(i, param), colorPaint);
                }
            }
            Log.d("logd", "getGridBitmap Time is: " + (System.currentTimeMillis() - startTime));

            // The tinted crop is emitted as the result, and subscribeOn places the whole chain on
            // an IO thread.
            return Single.fromCallable(() -> bitmap);
        }).subscribeOn(Schedulers.io());
    }

    /**
     * The row count from the last measure, 0 before any measure.
     */
    public int getLines() {
        return lines;
    }
}
