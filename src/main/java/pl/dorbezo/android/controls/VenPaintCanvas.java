/*
 * Paints airbrush strokes from touch input into an offscreen bitmap and copies that bitmap to the
 * screen on each draw. onSizeChanged must run before any touch, because it creates the bitmap, its
 * drawing canvas and the brush image that drawStroke uses. onTouchEvent remembers the previous
 * touch point and has drawStroke stamp the brush along each segment. It then invalidates so that
 * onDraw shows the result.
 */
package pl.dorbezo.android.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import pl.dorbezo.android.res.ResourceIds;

public class VenPaintCanvas extends View {
    private Canvas drawCanvas;
    private Bitmap buffer;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Handler handler;
    private Bitmap brushBitmap;
    private Rect brushBounds;
    public VenPaintCanvas (Context context, AttributeSet attrs) {
        super(context, attrs);
        handler = new Handler();
    }

    public VenPaintCanvas (Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        handler = new Handler();
    }

    /**
     * Linear interpolation between a and b; for example lerp(10, 20, 0.25) = 12.5.
     */
    public static float lerp(float a, float b, float t) {
        return a + t * (b - a);
    }

    private final RectF dstRect = new RectF();
    float lastX = -1;
    float lastY = -1;

    /**
     * Stamps the brush, scaled to 32x32, at points every 3 px from (x1,y1) toward (x2,y2). For a
     * distance of 10 the stamps fall at 0, 3, 6 and 9 px, so the end point is hit only when the
     * distance is a multiple of 3. A zero distance gives a single stamp at the start.
     */
    private void drawStroke(float x1, float y1, float x2, float y2) {
        float brushSize = 32;

        float freq = 3/*px*/;

        float dist = distance(x1, y1, x2, y2);
        for (float percent = 0; percent <= dist; percent += freq) {
            float x, y;

            // Handles the first step apart from the rest, so a zero distance never reaches percent
            // / dist.
            if(percent == 0) {
                x = x1;
                y = y1;
            } else {
                float frac = percent / dist;
                x = lerp(x1, x2, frac);
                y = lerp(y1, y2, frac);
            }

            // The same RectF is reused for every stamp instead of allocating one per step.
            dstRect.set(x - brushSize / 2, y - brushSize / 2, x + brushSize / 2, y + brushSize / 2);
            drawCanvas.drawBitmap(brushBitmap, brushBounds, dstRect, paint);

        }
    }

    final float distance(float x1, float y1, float x2, float y2) {
        final float x_d = x2 - x1;
        final float y_d = y2 - y1;
        return (float)Math.sqrt(x_d * x_d + y_d * y_d);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(buffer != null) {
            canvas.drawBitmap(buffer, 0, 0, null);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // A new blank bitmap replaces the old one on every size change, so earlier strokes are
        // lost.
        buffer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        drawCanvas = new Canvas(buffer);

        brushBitmap = BitmapFactory.decodeResource(getResources(), ResourceIds.Drawable.airbrush_dark);
        brushBounds = new Rect(0, 0, brushBitmap.getWidth(), brushBitmap.getHeight());

        // Low alpha makes each stamp faint, so overlapping stamps build up density. The SRC_ATOP
        // filter tints the brush red while keeping the brush's own alpha shape.
        paint.setAlpha(16);
        paint.setColorFilter(new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            lastX = event.getX();
            lastY = event.getY();

            // Start and end are the same point, so one stamp is drawn where the finger lands.
            drawStroke(lastX, lastY, event.getX(), event.getY());
            invalidate();

            return true;
        } else if(event.getAction() == MotionEvent.ACTION_MOVE) {
            // Draws from the previous point before updating it, so consecutive moves join into a
            // continuous line.
            drawStroke(lastX, lastY, event.getX(), event.getY());
            lastX = event.getX();
            lastY = event.getY();
            invalidate();
            return true;
        } else if(event.getAction() == MotionEvent.ACTION_UP) {
            lastX = -1;
            lastY = -1;
            return true;
        }

        return super.onTouchEvent(event);
    }
}
