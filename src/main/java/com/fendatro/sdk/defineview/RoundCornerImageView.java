/*
 * Clips the image to a rounded rectangle the size of the view before the ImageView draws it. The
 * path and rectangle are fields reused on every draw.
 */
package com.fendatro.sdk.defineview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView drawn inside a rounded rectangle (8 dp corners), used for the gift icon.
 */
public class RoundCornerImageView extends ImageView {

    /**
     * Reused by each onDraw, so drawing creates no new objects.
     */
    private final Path clipPath = new Path();
    private final RectF rect = new RectF();

    public RoundCornerImageView(Context context) {
        super(context);
    }

    public RoundCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundCornerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 8 dp in pixels: at density 2.0 the radius is 16 px.
        float radius = 8 * getResources().getDisplayMetrics().density;
        // Reset first because addRoundRect adds to the path and would otherwise keep adding
        // shapes.
        clipPath.reset();
        rect.set(0, 0, getWidth(), getHeight());
        clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
        // The clip must be set before super.onDraw, or the image is drawn with square corners.
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
    }
}
