/*
 * Draws a bar with two fills, a translucent one for value2 behind an opaque one for value. Both
 * fills use a vertical gradient from fillColor to a darker shade, and the bar has a rounded border
 * and optional centred text. setValue and setValue2 clamp their input into [min, max] and then
 * request a repaint through redraw. setText and setFillColor only store their value, so they show
 * at the next repaint.
 */
package pl.dorbezo.android.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import pl.dorbezo.android.res.ResourceIds;

public class VenProgressBar extends View {
    private float min = 0f, max = 100f;
    private float value = 0f, value2 = 0f;
    private boolean vertical = false;
    private int fillColor = Color.GREEN;
    private int borderColor = 0xFF8F929C;
    private String text = "";
    public static int MODE_HORIZONTAL = 1;
    public static int MODE_VERTICAL = 2;
    private Handler handler;

    public VenProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        handler = new Handler();
        readAttributes(attrs);
    }

    public VenProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        handler = new Handler();
        readAttributes(attrs);
    }

    /**
     * Only the fill colour is read from the layout; when it is absent, the default green stays.
     */
    private void readAttributes (AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, ResourceIds.Styleable.VenProgressBar);

        fillColor = a.getColor(ResourceIds.Styleable.VenProgressBar_fillcolor, fillColor);

        a.recycle();
    }

    /**
     * Posts invalidate to the looper of the thread that built the view, so the repaint runs there
     * and not on the caller's thread.
     */
    public void redraw() {
        handler.post(new Runnable() {
            @Override
            public void run() {

                invalidate();
            }
        });
    }

    public float getValue2() { return value2; }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float[] hsv = new float[3];
        Color.colorToHSV(fillColor, hsv);

        Rect rect = new Rect(0, 0, getWidth(), getHeight());

        // Indent
        rect.top += 1;
        rect.left += 1;
        rect.bottom -= 1;
        rect.right -= 1;

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        Rect fillRect;
        Rect fill2Rect;

        if(vertical) {
            // The fill height is the inset height times value / (max - min). For an inset from 1
            // to 99 with value 25 and range 100, top = 99 - 98 * 0.25 = 74.5, which truncates to
            // 74.
            fillRect = new Rect((int) rect.left, (int) (rect.bottom - (rect.bottom - rect.top) * ((value) / (max - min))), (int) rect.right, (int) rect.bottom);
            fill2Rect = new Rect((int) rect.left, (int) (rect.bottom - (rect.bottom - rect.top) * ((value2) / (max - min))), (int) rect.right, (int) rect.bottom);
        } else {
            // The right edge is the inset width times the fraction, measured from 0. With an inset
            // width of 200 and value 50 out of 100, right = 100.
            fillRect = new Rect((int) rect.left, (int) rect.top, (int) ((rect.right - rect.left) * ((value) / (max - min))), (int) rect.bottom);
            fill2Rect = new Rect((int) rect.left, (int) rect.top, (int) ((rect.right - rect.left) * ((value2) / (max - min))), (int) rect.bottom);
        }

        // Scales the HSV brightness to 40% to get the darker end colour of the gradient.
        hsv[2] *= 0.4;

        int secondColor = Color.HSVToColor(hsv);

        // The mask keeps the RGB bits and ANDs the alpha with 0x70, so an opaque colour becomes
        // translucent for the value2 fill.
        paint.setShader(new LinearGradient(0, 0, 0, getHeight(), (fillColor & 0x70FFFFFF), (secondColor & 0x70FFFFFF), Shader.TileMode.MIRROR));
        canvas.drawRoundRect(new RectF(fill2Rect), 3, 3, paint);

        paint.setShader(new LinearGradient(0, 0, 0, getHeight(), (fillColor), (secondColor), Shader.TileMode.MIRROR));
        canvas.drawRoundRect(new RectF(fillRect), 3, 3, paint);

        paint.setStrokeWidth(1);
        paint.setShader(null);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(borderColor);
        canvas.drawRoundRect(new RectF(rect), 4, 4, paint);

        // Text is skipped when empty. Otherwise its size is the inset height minus 4, and its
        // baseline sits 7 px below the centre.
        if(!text.equals("")) {
            Paint p = new Paint();
            p.setAntiAlias(true);
            p.setColor(Color.WHITE);
            p.setTextAlign(Paint.Align.CENTER);
            p.setTextSize(rect.height() - 4);

            canvas.drawText(text, rect.left + rect.width() / 2, rect.top + rect.height() / 2 + 7, p);
        }
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setValue(float value) {
        if(value > max) value = max;
        else if(value < min) value = min;
        this.value = value;

        redraw();
    }

    public void setValue2(float value) {
        if(value > max) value = max;
        else if(value < min) value = min;
        this.value2 = value;

        redraw();
    }

    public void setFillColor(int color) {
        this.fillColor = color;
    }
}
