/*
 * Shows a value as a row of LED-style bars over a faded mirror image, drawn on a SurfaceView by a
 * background thread. surfaceCreated sets running and starts the thread; surfaceChanged allocates
 * the bar and reflection bitmaps from the new size. setValue clamps the value and starts a
 * one-second eased move from the value now shown. The run loop exits once there is no animation
 * step and no pending redraw, so anything that changes the picture must call ensureDrawThread to
 * start it again. surfaceDestroyed clears running and waits for the thread to end.
 */
package pl.dorbezo.android.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.animation.DecelerateInterpolator;

import java.util.Hashtable;

public class VenBarGraph extends SurfaceView implements SurfaceHolder.Callback, Runnable {

	private SurfaceHolder holder;

	private Rect bounds = new Rect();
	private int barCount = 20;
	/**
	 * Colour switch points by bar index: each bar keeps the colour of the latest key at or below
	 * it, so bars 0–1 are red, 2–4 yellow and 5 on green.
	 */
	private Hashtable<Integer, Integer> barColors = new Hashtable<Integer, Integer>();
	private boolean running = false;
	private Thread drawThread = null;

	private boolean animating = false;
	private boolean dirty = true;
	private float animStartValue = 0.0f;
	private float currentValue = 0.0f;

	private long animStartTime = 0;
	private long animEndTime = 0;
	private DecelerateInterpolator interpolator;
	
	private float minValue = 0.0f;
	private float maxValue = 100.0f;
	private float targetValue = 50.0f;
	
	private Bitmap barBitmap = null, reflectionBitmap = null;
	
	public VenBarGraph(Context context) {
		super(context);
		initView(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		drawFrame(canvas);
	}
	
	private void ensureDrawThread()
	{
		// Locking on this stops two callers from each starting a thread. A thread starts only
		// while the surface exists (running) and no earlier thread is still alive.
		synchronized(this) {
			if (running && (drawThread == null || !drawThread.isAlive())) {
				drawThread  = new Thread(this);
				drawThread.start();
			}
		}
	}
	
	public VenBarGraph(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public VenBarGraph(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}	

	private void initView(Context context) {
		holder = this.getHolder();
		holder.addCallback(this);
		
		this.setFocusable(true);

		interpolator = new DecelerateInterpolator(2.0f);
		
		barColors.put(0, Color.RED);
		barColors.put(2, Color.YELLOW);
		barColors.put(5, Color.GREEN);
	}	

	/**
	 * Renders the bars into barBitmap, copies them to the top of the canvas, then builds a flipped
	 * and faded copy in reflectionBitmap and places it below.
	 */
	private void drawFrame(Canvas canvas) {
		if (barBitmap == null || canvas == null)
			return;
		
		drawBars();
		
        canvas.drawBitmap(barBitmap, 0, 0, null);

        Matrix matrix = new Matrix();
        // Scaling by -1 about y = h/2 maps row y to h - y, so for h = 120 the top row lands at 120
        // and the image is flipped within the bar-height bitmap.
        matrix.setScale(1, -1, 0, bounds.height() / 2);
        
        Canvas cnv;
        if (reflectionBitmap != null) {
        	// The reflection bitmap is reused every frame, so it is cleared first.
        	reflectionBitmap.eraseColor(Color.BLACK);
        	cnv = new Canvas(reflectionBitmap);
        } else
        	return;

        //draw reflected bitmap image
        cnv.drawBitmap(barBitmap, matrix, null);
        
        Paint paint = new Paint();
        paint.setShader(new LinearGradient(0, 0, 0, bounds.height() * 0.6f, 0x70ffffff, 0x00ffffff, Shader.TileMode.CLAMP));
        // DST_IN keeps the flipped image only as far as the gradient's alpha allows: about 44%
        // (0x70) at the top, fading to nothing at 60% of the reflection height and clamped clear
        // below that.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        cnv.drawRect(new Rect(0, 0, bounds.right, bounds.height()), paint);
        
        canvas.drawBitmap(reflectionBitmap, 0, bounds.height(), null);
	}

	/**
	 * Returns whether a frame must be drawn. While the animation runs, the elapsed fraction is
	 * eased by DecelerateInterpolator(2), i.e. 1 - (1 - f)^4; halfway through a move from 0 to 80
	 * this gives 0.9375, so the value is 75. After the end time, one further true snaps to the
	 * target and clears animating.
	 */
	private boolean updateAnimation() {
		long now = SystemClock.elapsedRealtime();
		if (animEndTime > now) {
			float f;
			f = (float)(now-animStartTime)/(animEndTime-animStartTime);
			f = interpolator.getInterpolation(f);
			currentValue = animStartValue + (targetValue-animStartValue) * f;
			animating = true;
			return true;
		}
		else if (animating) {
			animating = false;
			currentValue = targetValue;
			return true;
		}
		
		return false;
	}

	/**
	 * Repaints every bar from scratch into barBitmap, using the current animated value.
	 */
	private void drawBars() {
		if (barBitmap == null)
			return;
		
		Canvas tmpCnv = new Canvas(barBitmap);
		//draw bars
		tmpCnv.drawColor(Color.BLACK);
		//paths
		Path fillPath = new Path();
		fillPath.moveTo(bounds.left, bounds.bottom);
		fillPath.lineTo(bounds.right, bounds.top);		
		fillPath.lineTo(bounds.right, bounds.bottom);		
		//paints 
		Paint ledPaint = new Paint();
		ledPaint.setAntiAlias(true);
		ledPaint.setColor(Color.WHITE);
		Paint framePaint = new Paint();
		framePaint.setAntiAlias(true);
		framePaint.setColor(barColors.get(0));
		Paint linesPaint = new Paint();
		
		//draw LED bars
		int segmentWidth = (int)Math.floor((float)bounds.width() / (float)barCount);
		// Number of bars to light, e.g. 37 on 0–100 with 20 bars gives 7.4, which lights bars 0 to
		// 7 (i < 7.4).
		float ledCount = ((currentValue - minValue) / (maxValue-minValue))*barCount;
		RectF ledRect;
		for (int i = 0; i < barCount; i++) {
			//color
			if (barColors.containsKey(i))
				framePaint.setColor(barColors.get(i));
			//draw led
			framePaint.setAlpha((ledCount > i) ? 255 : 24);
			// Bars are floor(width / barCount) wide, so a width of 310 gives 15 px bars and leaves
			// the last 10 px black. Each bar is one pixel narrower than its slot.
			ledRect = new RectF(i*segmentWidth, 0, i*segmentWidth + segmentWidth - 1, bounds.height());
			tmpCnv.drawRect(ledRect, framePaint);
			//draw left/right line
			linesPaint.setColor(0x60ffffff);
			// A light left edge and a dark right edge give each bar a bevelled look.
			tmpCnv.drawLine(ledRect.left, bounds.top, ledRect.left, bounds.bottom, linesPaint);
			linesPaint.setColor(0x60000000);
			tmpCnv.drawLine(ledRect.right, bounds.top, ledRect.right, bounds.bottom, linesPaint);				
		}

		//apply ledlight effect
		Paint ledlight = new Paint();
		float[] positions = new float[] { 0.0f, 0.3f, 0.7f, 1.0f };
		int[] colors = new int[] { 0xb0ffffff,
				 0x00ffffff,
				 0x00ffffff,
				 0x90000000 };		
		// The overlay brightens the top 30%, leaves the middle clear and darkens the bottom,
		// covering only the slots the bars fill.
		ledlight.setShader(new LinearGradient(0, 0, 0, bounds.height(), colors, positions, Shader.TileMode.CLAMP));
		tmpCnv.drawRect(new Rect(0, 0, barCount*segmentWidth, bounds.height()), ledlight);
	}

	@Override
	public void run() {
		// dirty is cleared before the frame is drawn, so a setValue arriving while it draws sets
		// it again and keeps the loop alive.
		while (running && (updateAnimation() || dirty)) {
			dirty  = false;
			try {
				try {
					Canvas c = holder.lockCanvas(null);
					synchronized (holder) {
						drawFrame(c);
					}
					holder.unlockCanvasAndPost(c);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			} finally {
			}

			try {
				// Only a short pause, so frames follow as fast as drawing allows; progress follows
				// the clock, not the frame count.
				Thread.sleep(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public void setValue(float value) {
		if (value > maxValue)
			value = maxValue;
		if (value < minValue)
			value = minValue;
	
		// The move starts from the value now shown, so a new target mid-animation carries on
		// without a jump.
		animStartValue = currentValue;
		targetValue = value;
		animStartTime = SystemClock.elapsedRealtime();
		animEndTime = animStartTime + 1000;
		dirty=true;
		ensureDrawThread();
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		if (width > 0 && height > 0) {
			// The bars take the top 60% of the height; the reflection bitmap has the same height
			// and is drawn straight beneath them.
			bounds = new Rect(0, 0, width, (int)(0.6d * height));
			barBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			reflectionBitmap = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
			// The first frame may have come before the bitmaps
			dirty = true;
			ensureDrawThread();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// running must be true before the thread starts, or its loop condition fails at once.
		running = true;
		drawThread  = new Thread(this);
		drawThread.start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		running = false;
		try {
			// Waits for the loop to see running false and finish its frame before the surface goes
			// away.
			drawThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}	
}
