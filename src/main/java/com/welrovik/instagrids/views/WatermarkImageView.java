package com.welrovik.instagrids.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.welrovik.basecomponents.views.SquareImageView;
import com.welrovik.instagrids.R;

/**
 * Square tile image that can show the app's logo in its bottom right corner, the watermark of
 * tiles cut without pro.
 */
public class WatermarkImageView extends SquareImageView {

    private boolean showLogo;

    public WatermarkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showLogo(boolean showLogo) {
        this.showLogo = showLogo;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showLogo) {
            drawLogo(getContext(), canvas, getWidth(), getHeight());
        }
    }

    /**
     * Draws the logo a quarter of the width wide into the bottom right corner of a width x height
     * canvas; exports draw it into the tile's bitmap the same way.
     */
    public static void drawLogo(Context context, Canvas canvas, int width, int height) {
        Drawable logo = context.getResources().getDrawable(R.mipmap.ic_launcher);
        int size = width / 4;
        logo.setBounds(width - size, height - size, width, height);
        logo.draw(canvas);
    }
}
