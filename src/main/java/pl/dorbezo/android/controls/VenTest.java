/*
 * A SurfaceView that draws a scrolling column of numbers on its own thread. surfaceCreated starts
 * run. Each pass of run locks the canvas, eases current toward target through update, draws
 * through onDraw, and posts the frame. Touches raise target by 40, so the numbers slide over
 * several frames. surfaceChanged records the height that bounds drawing, and surfaceDestroyed
 * stops and joins the thread.
 */
package pl.dorbezo.android.controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

// Draws on its own thread through the SurfaceHolder
public class VenTest extends SurfaceView implements SurfaceHolder.Callback, Runnable
{
	private Thread thread = null;
	/**
	 * Volatile so that the render thread sees the false written by surfaceDestroyed and leaves its
	 * loop.
	 */
	private volatile boolean running = false;
	private SurfaceHolder holder;
	private Paint paint;
	/**
	 * Set by surfaceChanged. While it is 0, onDraw only clears the background.
	 */
	private int height = 0;

	public VenTest(Context context, AttributeSet attrs)
	{
        super(context, attrs);
        paint = new Paint();
        init2();
    }

    private void init2()
    {
        holder = getHolder();
        holder.addCallback(this);
        setFocusable(true);
        
        Log.d("", "init()");
        paint.setColor(Color.BLACK);
        paint.setTextSize(30);
        paint.setAntiAlias(true);
    }

    /**
     * target is written by setValue, and current trails it, moved only by update on the render
     * thread.
     */
    float target = 10;
    float current = 10;
    
    // Moves the displayed value a tenth of the way towards the target each frame
    private void update()
    {
    	if (current != target)
    	{
	    	float delta = target - current;
	    	// The step is a tenth of the remaining gap, so motion slows near the target: from 10
	    	// toward 50 it goes 14, then 17.6, and so on.
	    	float move = Math.abs(delta / 10);
	    	// Snapping within 0.1 ends the approach, since ever smaller tenth-steps would
	    	// otherwise keep going.
	    	if (Math.abs(target - current) <= 0.1) current = target;
	    	else if (target > current) current += move;
	    	else current -= move;
    	}
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        canvas.drawColor(Color.WHITE);
        for(int i = 0; i < height; i++)
        {
        	// Row i stands for the truncated value current+i, and a label is drawn where that
        	// value is a multiple of 30. With current 10, labels sit at y 20 (30) and y 50 (60),
        	// and they move up as current grows.
        	int meas =	(int)(current + (float)i); 
        	if (meas % 30 == 0) canvas.drawText("" + meas, 10, i, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Raises target rather than current, so touches that come before the animation catches up
        // still add up.
        setValue(target + 40);
        return super.onTouchEvent(event);
    }

    @SuppressLint("WrongCall")
    //We do call onDraw method, but it in drawing context, not in canvas context, and its only used to draw whole UI.
    @Override
    public void run()
    {
        Canvas canvas;
        Log.d("", "Start thread");
        while (running)
        {
        	canvas = null;
            try
            {
                // The finally only posts a canvas that was actually obtained.
                canvas = holder.lockCanvas(null);
                synchronized (holder)
                {
                	update();
                    onDraw(canvas);
                }
            }
            finally
            {
            	// Runs even if drawing throws, so the surface is not left locked.
            	if (canvas != null) holder.unlockCanvasAndPost(canvas);
            }
        }
    }

    public void setValue(float value)
    {
    	target = value;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
    	this.height = height;
    	
    	Log.d("TEST","surfaceChanged");
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
    	Log.d("TEST","surfaceCreated");
        // Set before start so the new thread's loop does not exit at once.
        running = true;
        thread = new Thread(this);
        thread.start();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
    	Log.d("TEST","surfaceDestroyed");
        running = false;
        try
        {
            // Blocks until the loop sees running false and finishes its frame, so nothing is drawn
            // after the surface goes away.
            thread.join();
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
    }
}
