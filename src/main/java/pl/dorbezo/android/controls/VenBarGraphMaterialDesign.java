/*
 * Draws a horizontal row of bar segments that light up in proportion to a value, and animates each
 * change on a background thread into a TextureView. When the surface becomes available, a bitmap
 * buffer sized to it is made and a render thread is started. On each 50 ms tick that thread
 * advances the animation and, if anything changed, renders the bars into the bitmap and copies it
 * onto the surface. setValue, updateAnimation, resizeBuffer and drawOnCanvas synchronize on the
 * view, so a value change or a resize cannot interleave with a frame being rendered. When the
 * surface is destroyed, the thread field is cleared and the view waits for the loop to finish.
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
import android.graphics.SurfaceTexture;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import java.util.Hashtable;

public class VenBarGraphMaterialDesign extends TextureView implements TextureView.SurfaceTextureListener, Runnable {
    final String namespace 							= "http://schemas.android.com/apk/res/android";
    private int backgroundColor						= Color.WHITE;

    private Rect bounds								= new Rect();
    private Bitmap bitmap							= null;

    private int barCount							= 20;
    /**
     * Colours are keyed by bar index, and a bar with no entry keeps the colour of the last keyed
     * bar before it, so bars 0-1 are red, 2-4 yellow and 5-19 green.
     */
    private Hashtable<Integer, Integer> barColors	= new Hashtable<Integer, Integer>();
    private float minValue							= 0.0f;
    private float maxValue							= 100.0f;
    private float targetValue						= 0.0f;
    private float startValue						= 0.0f;
    private SurfaceTexture surfaceTexture;
    private long animStartTime						= 0;
    private long animEndTime						= 0;
    private boolean redrawNeeded					= true;

    /**
     * Identifies the live render thread; run() loops only while this field refers to itself, so
     * setting it to null or to a newer thread ends the old loop.
     */
    private volatile Thread thread;
    private DecelerateInterpolator interpolator;

    public static final Object lock = new Object();

    public VenBarGraphMaterialDesign(Context context, AttributeSet set) {
        super(context, set);
        this.setSurfaceTextureListener(this);
        initColors();
        // Reads android:background as an integer colour and falls back to white; set is
        // dereferenced directly, so the view expects to be inflated with attributes.
        this.backgroundColor 				= set.getAttributeIntValue(namespace, "background", this.backgroundColor);
    }

    private void initColors() {
        // With factor 2 the curve is 1-(1-t)^4, so halfway through the one-second animation the
        // bars have covered about 94% of the change.
        this.interpolator 					= new DecelerateInterpolator(2.0f);
        barColors.put(   0, Color.RED						);
        barColors.put(   2, Color.YELLOW					);
        barColors.put(   5, Color.GREEN						);
    }

    /**
     * Holding the view's monitor keeps resizeBuffer from swapping bitmap and bounds in the middle
     * of a frame.
     */
    private synchronized void drawOnCanvas(Canvas canvas) {
        if(bitmap == null || canvas == null)
            return;

        renderBars();
        canvas.drawBitmap(bitmap, 0, 0, null);
    }

    private synchronized void resizeBuffer(SurfaceTexture st, int width, int height) {
        // A zero or negative size keeps the previous buffer, and until the first valid size
        // arrives the bitmap stays null, so nothing is drawn.
        if((width <= 0) || (height <= 0))
            return;

        this.bounds = new Rect(0, 0, width, height);
        this.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    private float currentValue						= 0.0f;

    /**
     * @return true when something changed.
     */
    private synchronized boolean updateAnimation() {
        long curTime = SystemClock.elapsedRealtime();
        if(animEndTime > curTime) {
            // The fraction of the animation that has elapsed: 250 ms into the 1000 ms window gives
            // 0.25, which the interpolator turns into about 0.68.
            float delta 			= (float)(curTime - animStartTime) / (float)(animEndTime - animStartTime);
            float t					= interpolator.getInterpolation(delta);
            currentValue				= startValue + (targetValue - startValue) * t;

            return true;
        }

        // After the window ends, the value snaps to the target once and reports a change so that
        // the final frame is drawn; later calls return false, and the loop stops drawing.
        if(currentValue != targetValue) {
            currentValue 				= targetValue;
            return true;
        }

        return false;
    }

    private void renderBars() {
        if( this.bitmap == null )
            return;
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(backgroundColor);

        Path path = new Path();
        path.moveTo(this.bounds.left, 		this.bounds.bottom	);
        path.lineTo(this.bounds.right, 		this.bounds.top		);
        path.lineTo(this.bounds.right, 		this.bounds.bottom	);

        Paint wg = new Paint();
        wg.setAntiAlias(true);
        wg.setColor(Color.WHITE);

        Paint cg = new Paint();
        cg.setAntiAlias(true);
        cg.setColor(barColors.get(0));

        Paint ln = new Paint();
        // Integer bar width: 1000 px over 20 bars gives 50 px, and any pixels lost to the floor
        // stay as background at the right edge.
        int width 							= (int)Math.floor((float)this.bounds.width()/this.barCount);
        // The value expressed in bars: 37.5 in 0..100 gives 7.5, which lights bars 0 to 7, because
        // a bar lights when this number exceeds its index.
        float value 						= ((currentValue-minValue)/(maxValue-minValue)) * this.barCount;

        for(int i = 0; i < this.barCount; i++) {
            if(barColors.containsKey(i))
                cg.setColor(barColors.get(i));

            // Every bar is drawn; unlit ones are nearly transparent over the background and lit
            // ones are opaque.
            cg.setAlpha(24);
            if(value > i)
                cg.setAlpha(255);

            canvas.drawRect(new RectF(i*width, 0, i*width + width - 1, this.bounds.height()), cg);

            // A translucent light line on each bar's left edge and a dark one on its right edge
            // give each segment a bevelled look.
            ln.setColor(0x60ffffff);
            canvas.drawLine( i*width, this.bounds.top, i*width, this.bounds.bottom, ln);

            ln.setColor(0x60000000);
            canvas.drawLine( i*width+width-1, this.bounds.top, i*width+width-1, this.bounds.bottom, ln);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture st, int width, int height) {
        Log.e("", "onSurfaceTextureAvailable("+width+","+height+")" +this.toString());
        this.surfaceTexture = st;
        this.resizeBuffer(st, width, height);

        // A new daemon thread starts for each available surface; it runs while the field holds
        // it, until onSurfaceTextureDestroyed clears it.
        thread 								= new Thread(this);
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture st) {
        Log.e("", "onSurfaceTextureDestroyed()" +this.toString());
        // Clearing the field first is what makes the loop's identity check fail; join then waits
        // until the loop has released its Surface.
        Thread ending					= thread;
        thread							= null;
        // The render loop has ended before the view releases the SurfaceTexture itself.
        try {
            ending.join();
        } catch (InterruptedException e) {
        }
        // Returning true lets TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture st, int width, int height) {
        Log.e("", "onSurfaceTextureSizeChanged("+width+","+height+")" +this.toString());
        resizeBuffer(st, width, height);
        // Forces a frame at the new size even when no animation is running.
        redrawNeeded                    = true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture st) {
    }

    @Override
    public void run() {
        long time						= 0;
        Paint paint 					= new Paint(); 
        paint.setTextSize(50);
        // Each thread creates one Surface over the current SurfaceTexture and releases it after
        // the loop exits.
        Surface surface 				= new Surface(this.surfaceTexture);

        while(thread == Thread.currentThread()) {
            time						= System.currentTimeMillis();
            // While the view is not visible, no frame is drawn and the animation is not advanced,
            // and a pending redrawNeeded stays set.
            if(getVisibility() == View.VISIBLE)
                if(updateAnimation() || redrawNeeded)  {
                    try {

                        // The flag is cleared before drawing, so a setValue or resize that arrives
                        // during this frame sets it again and gets a frame of its own.
                        redrawNeeded	= false;

                        Canvas canvas 	= surface.lockCanvas(null);
                        canvas.drawColor(Color.WHITE);

                        drawOnCanvas(canvas);

                        surface.unlockCanvasAndPost(canvas);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            // For example, at a time ending in 13 ms the thread sleeps 37 ms, which gives about 20
            // frames per second.
            try {

                // align frames to 50 ms ticks
                Thread.sleep(50 - time%50);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            surface.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clamps into minValue..maxValue, so 150 becomes 100 and -5 becomes 0.
     */
    public synchronized void setValue(float v) {
        if(v > maxValue)
            v = maxValue;

        if(v < minValue)
            v = minValue;

        // An unchanged target does not restart the animation; a new target starts from the value
        // shown right now, so a change made mid-animation carries on without a jump.
        if(targetValue != v) {
            this.startValue 			= currentValue;
            this.targetValue			= v;
            animStartTime				= SystemClock.elapsedRealtime();
            animEndTime					= animStartTime + 1000l;
            redrawNeeded				= true;
        }		
    }

}
