/*
 * An ImageView that draws a translucent red outline, either a rectangle or a circle, over its
 * image and removes it three seconds after the latest update. setRect and setCircle scale the
 * coordinates they get, store the bounds in one shared Rect, set type, arm a delayed handler
 * message and request a redraw. onDraw strokes whichever shape type names, and draw can mirror the
 * whole view horizontally. The handler clears the outline when the delay expires.
 */
package com.talletia.ngcc.uwc.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

public class DrawImageView extends ImageView {

    private static final int UNKOWN = 0;
    private static final int RECT = 1;
    private static final int CIRCLE = 2;
    /**
     * Milliseconds the outline stays visible after each setRect or setCircle call before the
     * handler clears it.
     */
    private static final int SHOW_DELAY = 3000;

    private Paint paint = new Paint();
    private Rect rect;
    /**
     * Selects what onDraw strokes: RECT, CIRCLE, or nothing for UNKOWN.
     */
    private int type;
    private boolean reverse;
    private Handler handler;

    public DrawImageView(Context context, AttributeSet attributes) {
        super(context, attributes);
        paint.setAntiAlias(true);
        paint.setColor(Color.RED);
        paint.setStyle(Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setAlpha(100);
        // This Handler runs on the looper of the thread that builds the view. Each delayed message
        // with what 0 lands here, empties rect, resets type and hides the outline.
        handler = new Handler(new Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                rect.setEmpty();
                cleanRectCircle();
                return true;
            }
        });

        rect = new Rect();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (type == RECT) {
            canvas.drawRect(rect, paint);
        } else if (type == CIRCLE) {
            // setCircle stores a circle as its bounding square, whose width is twice the radius,
            // so width / 2 gives the radius back.
            canvas.drawCircle(rect.centerX(), rect.centerY(), rect.width() / 2, paint);
        }

    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        if (reverse) {
            // Mirrors around the vertical centre line, so in a 200-pixel-wide view x becomes 200 -
            // x and both the image and the outline flip. save and restore keep the flip off
            // anything drawn on the canvas later.
            canvas.scale(-1, 1, getWidth() / 2, getHeight() / 2);
        }
        super.draw(canvas);
        canvas.restore();
    }

    public void setRect(int x, int y, int width, int height, float scaling, boolean reverse) {
        // Only a 0 by 0 size hides the shape; a zero width with a nonzero height still counts as
        // RECT.
        if (width == 0 && height == 0) {
            type = UNKOWN;
        } else {
            type = RECT;
        }
        this.reverse = reverse;
        // Casting truncates, so x 15 with scaling 1.5 becomes 22.
        x = (int) (x * scaling);
        y = (int) (y * scaling);
        width = (int) (width * scaling);
        height = (int) (height * scaling);
        rect.set(x, y, x + width, y + height);
        // Removing the pending clear message restarts the timer, so the newest shape stays up for
        // the full SHOW_DELAY.
        if (handler.hasMessages(0)) {
            handler.removeMessages(0);
        }
        handler.sendEmptyMessageDelayed(0, SHOW_DELAY);
        invalidate();
    }

    public void setRect(int x, int y, int width, int height, float scaling) {
        setRect(x, y, width, height, scaling, false);
    }

    public void setRect(int x, int y, int width, int height, boolean reverse) {
        setRect(x, y, width, height, 1f, reverse);
    }

    /**
     * For x 50, y 40, radius 10 and scaling 2 the values scale to 100, 80 and 20, and rect becomes
     * 80,60 to 120,100.
     */
    public void setCircle(int x, int y, int radius, float scaling, boolean reverse) {
        if (radius == 0) {
            type = UNKOWN;
        } else {
            type = CIRCLE;
        }
        this.reverse = reverse;
        x = (int) (x * scaling);
        y = (int) (y * scaling);
        radius = (int) (radius * scaling);
        rect.set(x - radius, y - radius, x + radius, y + radius);

        if (handler.hasMessages(0)) {
            handler.removeMessages(0);
        }

        handler.sendEmptyMessageDelayed(0, SHOW_DELAY);
        invalidate();
    }

    public void setCircle(int x, int y, int radius, float scaling) {
        setCircle(x, y, radius, scaling, false);
    }

    public void setCircle(int x, int y, int radius, boolean reverse) {
        setCircle(x, y, radius, 1f, reverse);
    }

    /**
     * Leaves rect as it is; the handler empties rect before it calls this method.
     */
    public void cleanRectCircle() {
        type = UNKOWN;
        invalidate();
    }
}
