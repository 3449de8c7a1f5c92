/*
 * An ImageView that clips its drawing to a rounded rectangle the size of the view. The path is
 * rebuilt on every draw, so it follows size changes without another hook. With a radius of 0 or
 * less it draws as a plain ImageView. setCornersRadiusPx stores the radius and asks for a redraw.
 */
package io.zalvitra.message.inappmessage.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose drawing is clipped to rounded corners.
 */
public class ZalvitraImageView extends ImageView {

    /**
     * In pixels. Writing this public field directly skips the invalidate the setter does, so the
     * change shows only at the next redraw.
     */
    public float cornersRadiusPx = 0f;
    /**
     * Reused on every draw rather than allocated in onDraw.
     */
    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();

    public ZalvitraImageView(Context context) {
        super(context);
    }

    public ZalvitraImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZalvitraImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCornersRadiusPx(float cornersRadiusPx) {
        this.cornersRadiusPx = cornersRadiusPx;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (cornersRadiusPx > 0) {
            bounds.set(0, 0, getWidth(), getHeight());
            clipPath.reset();
            clipPath.addRoundRect(bounds, cornersRadiusPx, cornersRadiusPx, Path.Direction.CW);
            // The clip must be set before super.onDraw so that the image is drawn inside it.
            canvas.clipPath(clipPath);
        }
        super.onDraw(canvas);
    }
}
