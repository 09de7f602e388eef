/*
 * Draws the same row of coloured bar segments as the animated TextureView variant, but as a plain
 * View drawn on the UI thread with no animation. onSizeChanged makes a bitmap buffer that matches
 * the view. onDraw renders the bars into that buffer and copies it onto the view's canvas, and
 * setValue only clamps and stores the value.
 */
package pl.dorbezo.android.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.Hashtable;

public class VenBarGraphMaterialDesignView extends View {
    final String namespace 							= "http://schemas.android.com/apk/res/android";
    private int backgroundColor						= Color.WHITE;


    private Rect bounds								= new Rect();

    private Bitmap bitmap							= null;

    private int barCount							= 20;
    /**
     * Colours are keyed by bar index, and bars without a key inherit the last keyed colour, giving
     * red for 0-1, yellow for 2-4 and green for 5-19.
     */
    private Hashtable<Integer, Integer> barColors	= new Hashtable<Integer, Integer>();
    private float minValue							= 0.0f;
    private float maxValue							= 100.0f;
    private float value								= 0.0f;



    public VenBarGraphMaterialDesignView(Context context, AttributeSet set) {
        super(context, set);
        initColors();
        // Reads android:background as an integer colour, defaulting to white; set is dereferenced
        // directly, so it must be non-null.
        this.backgroundColor 						= set.getAttributeIntValue(namespace, "background", this.backgroundColor);
    }

    private void initColors() {
        barColors.put(   0, Color.RED							);
        barColors.put(   2, Color.YELLOW						);
        barColors.put(   5, Color.GREEN							);
    }

    private void drawOnCanvas(Canvas canvas) {
        // Nothing is drawn until onSizeChanged has made the buffer.
        if(bitmap == null || canvas == null)
            return;

        renderBars();
        canvas.drawBitmap(bitmap, 0, 0, null);
    }

    private void renderBars() {
        if( this.bitmap == null )
            return;
        Canvas canvas 								= new Canvas(bitmap);
        canvas.drawColor(this.backgroundColor);

        Path path 									= new Path();
        path.moveTo(this.bounds.left, 				this.bounds.bottom	);
        path.lineTo(this.bounds.right, 				this.bounds.top		);
        path.lineTo(this.bounds.right, 				this.bounds.bottom	);

        Paint wg 									= new Paint();
        wg.setAntiAlias(true);
        wg.setColor(Color.WHITE);

        Paint cg 									= new Paint();
        cg.setAntiAlias(true);
        cg.setColor(this.barColors.get(0));

        Paint ln 									= new Paint();
        // 1000 px over 20 bars gives 50 px each, and the pixels left over at the right keep the
        // background colour.
        int width 									= (int)Math.floor((float)this.bounds.width()/this.barCount);
        // The share of the range in bars, so 37.5 in 0..100 with 20 bars gives 7.5 and lights bars
        // 0-7.
        float litBars 								= (this.value-this.minValue)/(this.maxValue-this.minValue) * this.barCount;

        for(int i = 0; i < this.barCount; i++) {
            if(this.barColors.containsKey(i))
                cg.setColor(this.barColors.get(i));

            // Unlit bars get alpha 24 and lit ones 255, so the whole scale stays faintly visible.
            cg.setAlpha(24);
            if(litBars > i)
                cg.setAlpha(255);

            canvas.drawRect(new RectF(i*width, 0, i*width + width - 1, this.bounds.height()), cg);

            // A light line on the left edge and a dark line on the right edge of each bar give it
            // a bevel.
            ln.setColor(0x60ffffff);
            canvas.drawLine( i*width, this.bounds.top, i*width, this.bounds.bottom, ln);

            ln.setColor(0x60000000);
            canvas.drawLine( i*width+width-1, this.bounds.top, i*width+width-1, this.bounds.bottom, ln);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawOnCanvas(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.bounds = new Rect(0, 0, w, h);
        // Bounds and buffer are replaced together on every size change.
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    }

    /**
     * Clamps into minValue..maxValue; the stored value appears at the next onDraw, which this
     * method does not request.
     */
    public void setValue(float v) {
        if(v > this.maxValue)
            v = this.maxValue;

        if(v < this.minValue)
            v = this.minValue;

        if(this.value != v)
            this.value									= v;		
    }

}
