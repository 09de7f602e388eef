/*
 * Shows a value as LED-style bars with a faded reflection on a TextureView, redrawn by a
 * background thread that checks for work on each 50 ms tick. onSurfaceTextureAvailable sizes the
 * bitmaps, draws once and starts the thread; size changes reallocate the bitmaps and draw straight
 * away. setValue only records a new target and start time, and the next tick moves currentValue
 * along a one-second decelerating curve. resizeBitmaps and renderFrame both lock this, so a frame
 * never sees bitmaps being replaced mid-draw. Clearing drawThread on destruction stops the loop.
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
import android.graphics.SurfaceTexture;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.TextureView;
import android.view.animation.DecelerateInterpolator;

import java.util.Hashtable;

public class VenBarGraph2 extends TextureView implements TextureView.SurfaceTextureListener, Runnable {

	private Rect bounds = new Rect();
	private Bitmap barBitmap = null, reflectionBitmap = null;
	private int barCount = 20;
	/**
	 * Colour switch points by bar index: a bar keeps the colour of the latest key at or below it,
	 * giving red for 0–1, yellow for 2–4 and green from 5.
	 */
	private Hashtable<Integer, Integer> barColors = new Hashtable<Integer, Integer>();
	/**
	 * Both the stop signal and the owner check; volatile so the loop sees the UI thread's write.
	 */
	private volatile Thread drawThread;
	
	private DecelerateInterpolator interpolator;
	
	private float minValue = 0.0f;
	private float maxValue = 100.0f;
	private float targetValue = 0.0f;
	private float animStartValue = 0.0f;
	private float currentValue = 0.0f;
	private long animStartTime = 0;
	private long animEndTime = 0;
	
	private boolean dirty = true;
	
	public VenBarGraph2(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSurfaceTextureListener(this);
		initView();
	}
	
	private void initView() {
		interpolator = interpolator = new DecelerateInterpolator(2.0f);
		barColors.put(0, Color.RED);
		barColors.put(2, Color.YELLOW);
		barColors.put(5, Color.GREEN);
	}
	
	/**
	 * New bitmaps match the new size: the bar area is the top 60% of the height and the reflection
	 * bitmap has that same height. The fresh frame is drawn at once rather than on the next tick.
	 */
	private synchronized void resizeBitmaps(int w, int h) {
		Log.d("", "w: " + w + ", H: " + h);

		if (w > 0 && h > 0) {
			bounds = new Rect(0, 0, w, (int)(0.6d * h));
			barBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			reflectionBitmap = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
			renderFrame();
		}
	}
	
	/**
	 * Draws the bars, copies them to the top, then flips them about half the bar height into the
	 * reflection bitmap, fades them with DST_IN (about 44% alpha at the top to clear at 60% down)
	 * and draws the result under the bars.
	 */
	private void drawFrame(Canvas canvas) {
		if (barBitmap == null || canvas == null)
			return;
		
		drawBars();
		
        canvas.drawBitmap(barBitmap, 0, 0, null);

        Matrix matrix = new Matrix();
        matrix.setScale(1, -1, 0, bounds.height() / 2);
        
        Canvas cnv;
        if (reflectionBitmap != null) {
        	reflectionBitmap.eraseColor(Color.BLACK);
        	cnv = new Canvas(reflectionBitmap);
        } else
        	return;

        //draw reflected bitmap image
        cnv.drawBitmap(barBitmap, matrix, null);
        
        Paint paint = new Paint();
        paint.setShader(new LinearGradient(0, 0, 0, bounds.height() * 0.6f, 0x70ffffff, 0x00ffffff, Shader.TileMode.CLAMP));
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        cnv.drawRect(new Rect(0, 0, bounds.right, bounds.height()), paint);
        
        canvas.drawBitmap(reflectionBitmap, 0, bounds.height(), null);
	}

	/**
	 * Returns whether a frame is needed. Within the second after setValue, the elapsed fraction
	 * eased as 1 - (1 - f)^4 sets the value; e.g. 250 ms into a move from 20 to 60 gives f ≈ 0.68,
	 * so about 47.3. Afterwards, a value not yet at the target snaps to it once.
	 */
	private boolean updateAnimation() {
		long now = SystemClock.elapsedRealtime();
		if (animEndTime > now) {
			float f;
			f = (float)(now-animStartTime)/(animEndTime-animStartTime);
			f = interpolator.getInterpolation(f);
			currentValue = animStartValue + (targetValue-animStartValue) * f;
			return true;
		} else {
			if (currentValue != targetValue) {
				currentValue = targetValue;
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * lockCanvas gives null when no surface is ready, and then nothing is drawn.
	 */
	private synchronized void renderFrame() {
		try {
			Canvas canvas = lockCanvas();
			if (canvas == null)
				return;

			drawFrame(canvas);

			unlockCanvasAndPost(canvas);
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}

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
		// Number of bars lit: 62.5 on 0–100 with 20 bars is 12.5, lighting bars 0 to 12; the
		// others are drawn at alpha 24.
		float ledCount = ((currentValue - minValue) / (maxValue-minValue))*barCount;
		RectF ledRect;
		for (int i = 0; i < barCount; i++) {
			//color
			if (barColors.containsKey(i))
				framePaint.setColor(barColors.get(i));
			//draw led
			framePaint.setAlpha((ledCount > i) ? 255 : 24);
			// Bars are floor(width / barCount) wide with a one-pixel gap, so 230 px gives 11 px
			// bars and 10 px of unused black at the right.
			ledRect = new RectF(i*segmentWidth, 0, i*segmentWidth + segmentWidth - 1, bounds.height());
			tmpCnv.drawRect(ledRect, framePaint);
			//draw left/right line
			linesPaint.setColor(0x60ffffff);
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
		ledlight.setShader(new LinearGradient(0, 0, 0, bounds.height(), colors, positions, Shader.TileMode.CLAMP));
		// Brightens the top 30%, leaves the middle clear and darkens the bottom, over the filled
		// slots only.
		tmpCnv.drawRect(new Rect(0, 0, barCount*segmentWidth, bounds.height()), ledlight);
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width,
			int height) {
		resizeBitmaps(width, height);
		
		// The thread is recorded before start, so its first check of drawThread already matches.
		drawThread = new Thread(this);
		drawThread.start();
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		// Clearing drawThread is the stop signal the run loop polls. Once the loop has ended,
		// returning true lets the texture be released.
		Thread ending = drawThread;
		drawThread = null;
		try {
			ending.join();
		} catch (InterruptedException e) {
		}
		return true;
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
			int height) {
		resizeBitmaps(width, height);
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
		
	}

	@Override
	public void run() {
		// Runs only while this thread is the recorded one; clearing or replacing drawThread ends
		// it after the current pass.
		while (drawThread == Thread.currentThread()) {
			long now = System.currentTimeMillis();
			
			// dirty is cleared before rendering, so a setValue during the frame marks it again for
			// the next tick.
			if (updateAnimation() || dirty) {
				dirty = false;
				
				renderFrame();
			}

			try {
				// Sleeping until the next multiple of 50 ms keeps checks on a steady tick, e.g. at
				// a time ending in 1234 ms it sleeps 16 ms.
				Thread.sleep(50 - (now % 50)); //wait until the next 50 ms tick
			} catch (Exception ex) {}
		}
	}
	
	public void setValue(float value) {
		if (value > maxValue)
			value = maxValue;
		if (value < minValue)
			value = minValue;
		
		// An unchanged target leaves any running animation alone, so repeating a value does not
		// restart the one-second timer. The loop picks up the change on its next tick.
		if (this.targetValue != value) {
			animStartValue = currentValue;
			targetValue = value;
			animStartTime = SystemClock.elapsedRealtime();
			animEndTime = animStartTime + 1000;
			dirty = true;
		}
	}
}
