/*
 * Draws a dial gauge with a needle on a TextureView, with all drawing done on a background thread.
 * When the surface becomes available, initGraph sizes the dial, paints and cache bitmap, and run
 * starts looping on its own thread. Each loop advances the needle animation and redraws when the
 * value is moving or a setter has set redrawPending. drawGauge copies the cached dial (background,
 * zones, ticks), rebuilding it only while dialDirty is set, then draws the needle, hub and value
 * label on top. setValue starts a one-second eased move from the needle's current position, and
 * the UI-thread setters reach the render thread only through plain fields.
 */
package pl.dorbezo.android.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.graphics.SweepGradient;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import pl.dorbezo.android.res.ResourceIds;

public class VenGaugeMaterialDesign extends TextureView implements TextureView.SurfaceTextureListener, Runnable {
	private static String TAG="VenGaugeMaterialDesign";

	private Paint tickPaint;
	private NumberFormat tickFormat = new DecimalFormat("0");
	private boolean showTicks=true;
	private float minValue = 0.0f;
	private float maxValue = 100.0f;
	/**
	 * Number of labelled big-tick intervals across the sweep; each of them is split into
	 * smallTickStep small intervals.
	 */
	private float bigTickStep = 10.0f;
	private float smallTickStep = 10.0f;

    private Paint arcPaint;
	/**
	 * Total arc in degrees, centred on 12 o'clock; it also decides the aspect ratio in onMeasure.
	 */
	private float sweepAngle = 300.0f;
	private Paint valuePaint;

	private String unit = "%";

	private RectF dialRect;
	private Interpolator animInterpolator;
	private float animFromValue = 0.0f;
	private float displayValue = 0.0f;
	/**
	 * targetValue is where the needle is heading and displayValue is where it is drawn now; the
	 * two differ only during an animation.
	 */
	private float targetValue = 0.0f;
	private long animStartTime = 0;
	private long animEndTime = 0;
	private boolean animating = false;

	private PointF touchPoint = null;
	private NumberFormat valueFormat;

	/**
	 * A true value makes the next setValue call skip setting redrawPending, and that call resets
	 * the flag.
	 */
	private boolean skipRedraw = false;
	/**
	 * Read and cleared by the render thread; setters set it to ask for one more frame.
	 */
	private boolean redrawPending = true;
	/**
	 * While true, onTouchEvent ignores every event.
	 */
	public boolean touchLocked = true;
	
	public boolean showValueLabel = true;
	final String NAMESPACE="http://schemas.android.com/apk/res/android";

    private int backgroundColor=Color.WHITE;
    private int indicatorColor=0xFF666666;

	/**
	 * Set when anything baked into dialBitmap changes, so the next frame rebuilds the bitmap.
	 */
	private boolean dialDirty = true;

	private float dialSize=1;
    private float padding=0;

	private SweepGradient sweepGradient;
	/**
	 * Cache of the static dial; drawGauge copies it each frame so ticks and zones are not redrawn.
	 */
	private Bitmap dialBitmap = null;
    private List<Zone> zones= new ArrayList<>();

	public VenGaugeMaterialDesign(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setSurfaceTextureListener(this);
		readAttributes(context, attrs);
	}

	public VenGaugeMaterialDesign(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setSurfaceTextureListener(this);
		readAttributes(context, attrs);
	}

	/**
	 * Maps a value to a canvas angle (clockwise from 3 o'clock), with the sweep centred on 12
	 * o'clock, which is -90. For example, with range 0..100 and sweep 300, a value of 0 gives
	 * -240, 50 gives -90 and 100 gives 60.
	 */
	private float valueToAngle(double v) {
		return (float)((v - minValue) / (maxValue - minValue) * sweepAngle - 90.0 - sweepAngle / 2);
	}

	/**
	 * Takes the angle in degrees. Because canvas y grows downward, a positive angle turns
	 * clockwise from 3 o'clock.
	 */
	private PointF polarPoint(double a, float r) {
		PointF point = new PointF();
		a = Math.toRadians(a);
		point.x = (float) (dialRect.centerX() + r * Math.cos(a));
		point.y = (float) (dialRect.centerY() + r * Math.sin(a));
		return point;
	}

	private void renderFrame() {
		try {
			Paint paint = new Paint();
			paint.setTextSize(50);
			Canvas c;
			// lockCanvas and unlockCanvasAndPost must pair up; any exception is printed, and that
			// frame is skipped until the next loop.
			c = lockCanvas();
			drawGauge(c);
			unlockCanvasAndPost(c);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	private void initGraph(int w, int h) {
		Log.d("", "initGraph WxH: " + w + " x " + h);
		// A zero-sized surface leaves the earlier geometry and bitmap as they were.
		if(w <=0 || h <= 0){
			return;
		}
		// Only the width sets the dial size; onMeasure already makes the view square, or 2:1 for
		// sweeps of 180 or less.
		dialSize=w;

		dialRect = new RectF(padding, padding, dialSize - padding, dialSize - padding);

		valuePaint = new Paint();
		valuePaint.setColor(Color.WHITE);
		valuePaint.setAntiAlias(true);
		valuePaint.setTextSize(dialSize*0.11f);
		valuePaint.setTextScaleX(0.9f);
		valuePaint.setFakeBoldText(true);
		valuePaint.setStyle(Paint.Style.FILL);

		tickPaint = new Paint();
		tickPaint.setColor(indicatorColor);
		tickPaint.setAntiAlias(true);
		tickPaint.setTextSize(this.dialSize*0.05f);
		tickPaint.setFakeBoldText(true);
		tickPaint.setStyle(Paint.Style.FILL);

        arcPaint = new Paint();
        arcPaint.setStyle(Paint.Style.FILL);
        arcPaint.setStrokeWidth(2);
        arcPaint.setAntiAlias(true);
        arcPaint.setColor(indicatorColor);

		// The needle length comes from a rect inset 6% of dialSize per side; the zone band's inner
		// edge is a rect inset 2%.
		needleRect = new RectF(this.dialRect.left + dialSize * 0.06f, dialRect.top + dialSize * 0.06f, this.dialRect.right - dialSize * 0.06f, dialRect.bottom - dialSize * 0.06f);
        zoneRect = new RectF(this.dialRect.left + dialSize * 0.02f, dialRect.top + dialSize * 0.02f, this.dialRect.right - dialSize * 0.02f, dialRect.bottom - dialSize * 0.02f);
        arcPaint.setMaskFilter(new BlurMaskFilter(4, BlurMaskFilter.Blur.SOLID));

		final int colors[] = {Color.RED, Color.GREEN, Color.GREEN, Color.GREEN, Color.RED};
		final float positions[] = {0.0f, sweepAngle / 1088, sweepAngle / (180 * 3), sweepAngle / 360, 1.0f};

		sweepGradient = new SweepGradient(dialRect.centerX(), dialRect.centerY(), colors, positions);

		// The bitmap is recreated at the new size and marked dirty, so the next frame draws the
		// dial into it again.
		dialBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		dialDirty = true;
		redrawPending = true;
	}

	private void readAttributes(Context aContext, AttributeSet aAttrs) {
		// Gives valueFormat its default so drawGauge always has a formatter, even when no
		// attributes are given.
		setFormat("0.0");
		redrawPending = true;

		animInterpolator = new DecelerateInterpolator(1.5f);
		// Padding starts from the resource dimension and is replaced below by android:padding when
		// the layout sets it.
		padding=this.getResources().getDimension(ResourceIds.Dimen.VenGaugePadding);
		if (aAttrs == null) {
			return;
		}
		TypedArray aTypedArray = aContext.obtainStyledAttributes(aAttrs,
				new int[]{android.R.attr.padding});
		if (aTypedArray.hasValue(0)) {
			padding = aTypedArray.getDimensionPixelOffset(0, 0);
		}
		aTypedArray.recycle();

		aTypedArray = this.getContext().obtainStyledAttributes(aAttrs,
						ResourceIds.Styleable.VenGaugeMaterialDesign
		);
		indicatorColor = aTypedArray.getColor(ResourceIds.Styleable.VenGaugeMaterialDesign_IndicatorColor, indicatorColor);
		backgroundColor = aTypedArray.getColor(ResourceIds.Styleable.VenGaugeMaterialDesign_bgdcolor, backgroundColor);
		// The sweep is read here, before measuring and initGraph, so both see the value from the
		// layout.
		sweepAngle = aTypedArray.getFloat(ResourceIds.Styleable.VenGaugeMaterialDesign_angle, sweepAngle);
		aTypedArray.recycle();

		Log.d(TAG, "Angle: " + sweepAngle);
	}

    private boolean isTouchOnDial(PointF point) {
        double touch_dist = Math.sqrt(Math.pow(dialRect.centerX() - point.x, 2) + Math.pow(dialRect.centerY() - point.y,
                2));
        float min_side = Math.min(dialRect.width(), dialRect.height());
        return false;
    }

	/**
	 * Inverse of the sweep fraction, measured from the start of the sweep. With sweep 300 and
	 * range 0..100, an angle of 150 gives 50.
	 */
	private double angleToValue(double angle) {
		return angle / sweepAngle * (maxValue - minValue) + minValue;
	}

	/**
	 * Finds the angle of p around the dial centre relative to 3 o'clock, then shifts it by half
	 * the unused arc so the result is measured from the start of the sweep, as angleToValue
	 * expects.
	 */
	private double touchAngle(PointF p) {

		PointF[] circle = new PointF[]{
				new PointF(dialRect.right, dialRect.centerY()),
				new PointF(dialRect.centerX(), dialRect.centerY()),
				p
		};
		double rotation = 90 + Math.toDegrees(Math.atan2(circle[0].y - circle[1].y, circle[0].x - circle[1].x) - Math.atan2(circle[2].y - circle[1].y, circle[2].x - circle[1].x));
		rotation += ((float) (360 - sweepAngle) / 2);
		return rotation < 0 ? -rotation : 360 - rotation;
	}

	private void drawTicks(Canvas aCanvas) {

		Paint pSmallTicks = new Paint();
		pSmallTicks.setAntiAlias(true);
		pSmallTicks.setStrokeWidth(0);
		pSmallTicks.setColor(indicatorColor);
		pSmallTicks.setStyle(Paint.Style.FILL);

		// A thin rect standing at 12 o'clock near the rim; each tick is this rect turned about the
		// centre.
		RectF oTickRect = new RectF(this.dialRect.centerX() - this.dialSize * 0.003f, this.dialRect.top + this.dialSize * 0.03f, this.dialRect.centerX() + this.dialSize * 0.003f, this.dialRect.top + this.dialSize * 0.04f);

		float oTickAngle = 0;
		// The loop is inclusive, so with the default 10 x 10 steps it draws 101 small ticks, 3
		// degrees apart on a 300-degree sweep. The first tick is turned -sweep/2 from 12 o'clock,
		// matching valueToAngle(minValue).
		for (; oTickAngle <= this.bigTickStep * this.smallTickStep; oTickAngle = oTickAngle + 1) {
			Path oResultPath = new Path();
			oResultPath.addRect(oTickRect, Path.Direction.CCW);
			Matrix oTransformMx = new Matrix();
			oTransformMx.postRotate((this.sweepAngle / (this.bigTickStep * this.smallTickStep) * oTickAngle - this.sweepAngle / 2), this.dialRect.centerX(), this.dialRect.centerY());
			oResultPath.transform(oTransformMx);

			aCanvas.drawPath(oResultPath, pSmallTicks);
		}


		// Big ticks use the same width but reach further inward, 7% instead of 4% of dialSize.
		oTickRect = new RectF(this.dialRect.centerX() - this.dialSize * 0.003f, this.dialRect.top + this.dialSize * 0.03f, this.dialRect.centerX() + this.dialSize * 0.003f, this.dialRect.top + this.dialSize * 0.07f);

		oTickAngle = 0;
		for (; oTickAngle <= this.bigTickStep; oTickAngle = oTickAngle + 1) {

				// The label value for big tick i is i/bigTickStep of the range above minValue;
				// with the defaults, tick 3 is labelled 30.
				String tick_str = tickFormat.format(angleToValue(
						(this.sweepAngle / this.bigTickStep * oTickAngle
				)));

			Path oResultPath = new Path();
			oResultPath.addRect(oTickRect, Path.Direction.CCW);
			Matrix oTransformMx = new Matrix();
			oTransformMx.postRotate((this.sweepAngle / this.bigTickStep * oTickAngle - this.sweepAngle / 2), this.dialRect.centerX(), this.dialRect.centerY());
			oResultPath.transform(oTransformMx);
			aCanvas.drawPath(oResultPath, pSmallTicks);

                    // The label sits at 38% of the dial width from the centre. Adding 90 plus half
                    // the unused arc turns the sweep position into a canvas angle: tick 0 of a
                    // 300-degree sweep lands at 120, the same direction as -240.
                    PointF tickPoint = polarPoint((this.sweepAngle / this.bigTickStep * oTickAngle) + 90 + (360-this.sweepAngle)/2, (dialRect.width()* 0.38f)
                    );
                    Rect txtBounds = new Rect();
                    this.tickPaint.getTextBounds(tick_str, 0, tick_str.length(), txtBounds);
                    // Subtracting the bounds' centre places the middle of the text on the polar
                    // point.
                    aCanvas.drawText(tick_str, tickPoint.x - txtBounds.centerX(), tickPoint.y - txtBounds.centerY(), this.tickPaint);
		}
	}


	/**
	 * Returns true whenever a frame must be drawn. Half-way through the one-second move, w is 0.5,
	 * and DecelerateInterpolator(1.5) gives 1-(1-0.5)^3 = 0.875.
	 */
	private boolean updateAnimation() {
		long now = SystemClock.elapsedRealtime();
		if (animEndTime > now) {
			float w = (float)(now - animStartTime) / (float)(animEndTime - animStartTime);
			w = animInterpolator.getInterpolation(w);

			displayValue = animFromValue + w * (targetValue - animFromValue);
			animating = true;

			return true;
		} else if (animating) {
			animating = false;
			displayValue = targetValue;
			return true;
		}
		return false;
	}

	private void renderDial() {
		if (dialRect == null) {
			return;
		}

		Canvas c = new Canvas(this.dialBitmap);

		c.drawColor(backgroundColor);

		// Zones are painted before ticks so the ticks stay visible over the coloured band.
		if(zones.size()>0){
			drawZones(c);
		}

		if(showTicks) {
			drawTicks(c);
		}
		dialDirty = false;
	}

	private void drawZones(Canvas c) {

        arcPaint.setStrokeWidth(5);
        arcPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		for(int i=0;i<zones.size();i++){
			Zone z = zones.get(i);
            arcPaint.setShader(null);
            arcPaint.setColor(z.color);
            Path path = new Path();
            // Zone bounds are in gauge units; with range 0..100 and sweep 300, a zone from 0 to 50
            // spans -240 to -90, a sweep of 150.
            float sweep = valueToAngle(z.to) - valueToAngle(z.from);

            path.arcTo(dialRect, valueToAngle(z.from), sweep);

            // Running the inner arc backward before close joins the two arcs into a ring segment
            // between dialRect and zoneRect.
            path.arcTo(zoneRect, valueToAngle(z.to), -sweep);
            path.close();
            c.drawPath(path, arcPaint);
		}
	}

	private RectF needleRect = new RectF();
    private RectF zoneRect = new RectF();

	protected void drawGauge(Canvas canvas) {
		if (dialDirty) {
			renderDial();
		}
		if (dialBitmap != null) {
			canvas.drawBitmap(dialBitmap, 0, 0, null);
		}

        // arcPaint was left in stroke mode by drawZones, so it is reset to a plain fill for the
        // needle.
        arcPaint.setStyle(Paint.Style.FILL);
        arcPaint.setStrokeWidth(0);
		arcPaint.setColor(indicatorColor);
		Path needle_path = new Path();
	    // The needle is a triangle whose tip lies at half the needleRect width along the value
	    // angle and whose base points lie at 3% to either side.
	    PointF p = polarPoint(valueToAngle(displayValue), needleRect.width() * 0.5f);
		needle_path.moveTo(p.x, p.y);
		p = polarPoint(valueToAngle(displayValue)+90, needleRect.width() * 0.03f);
		needle_path.lineTo(p.x, p.y);
		p = polarPoint(valueToAngle(displayValue)-90, needleRect.width() * 0.03f);
		needle_path.lineTo(p.x, p.y);
		needle_path.close();
		canvas.drawPath(needle_path, arcPaint);
		// The hub is inset 42% of dialSize per side, which leaves a circle 16% of dialSize across
		// at the centre.
		canvas.drawOval(
				new RectF(dialRect.left + dialSize * 0.42f, dialRect.top + dialSize * 0.42f, dialRect.right - dialSize * 0.42f, dialRect.bottom - dialSize * 0.42f), arcPaint);
        valuePaint.setColor(Color.BLACK);
		if (showValueLabel) {
			String txt =  valueFormat.format(displayValue) + "\n" + unit;
			Rect txtBounds=new Rect();
			valuePaint.getTextBounds(txt, 0, txt.length(), txtBounds);

			// Centred horizontally by the measured width, with the baseline one text height above
			// the dial bottom.
			canvas.drawText(txt,
					dialRect.centerX() - valuePaint.measureText(txt) / 2,
					dialRect.bottom - txtBounds.height(), valuePaint);
		}
	}

	public float getMax() {
		return maxValue;
	}

	public float getMin() {
		return minValue;
	}

	public float getValue() {
		return targetValue;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);

		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		int dialWidth;
		int dialHeight;
		// Set dial width.
		if (widthMode == android.view.View.MeasureSpec.EXACTLY) {
			// All is well. Parent told us how big we can be.
			dialWidth = widthSize;
		} else {
			if (widthMode == android.view.View.MeasureSpec.AT_MOST) {
				dialWidth = Math.min(300, widthSize);
			} else {
				dialWidth = 300;
			}
		}

		// Set dial height.
		if (heightMode == android.view.View.MeasureSpec.EXACTLY) {
			// All is well. Parent told us how big we can be.
			dialHeight = heightSize;
		} else {
			if (heightMode == android.view.View.MeasureSpec.AT_MOST) {
				// Performed a Layout_wrap_content
				dialHeight = Math.min(150, heightSize);
			} else {
				// Nothing specified. Use the default.
				dialHeight = 150;
			}
		}


		// A sweep of 180 degrees or less gets a 2:1 half-dial box; wider sweeps get a square, each
		// shrunk to fit. For example, EXACTLY 400 x 400 stays 400 x 400 with sweep 300, but
		// becomes 400 x 200 with sweep 180.
		if(this.sweepAngle<=180){
			if(dialHeight>dialWidth/2){
				dialHeight = dialWidth / 2;
			}else{
				dialWidth = dialHeight * 2;
			}
		}else {
			if(dialHeight>dialWidth){
				dialHeight = dialWidth;
			}else{
				dialWidth = dialHeight;
			}
		}


		setMeasuredDimension(dialWidth, dialHeight);

	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture s, int w, int h) {
		this.initGraph(w, h);
		// Each new surface starts a new thread; run keeps looping only while renderThread refers
		// to that thread.
		renderThread = new Thread(this);
		renderThread.start();
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture s) {
		// Clearing the field makes the render loop's condition fail, so the thread ends after its
		// current pass.
		renderThread = null;
		return true;
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture s, int w, int h) {
		this.initGraph(w, h);
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture s) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (touchLocked) {
			return false;
		}

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			touchPoint = new PointF(event.getX(), event.getY());
			if (isTouchOnDial(touchPoint)) {
				// A new value goes through setValue, so it is clamped and animated like a value
				// set in code.
				setValue((float) angleToValue(touchAngle(touchPoint)));
			}
			return true;
			
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			touchPoint.x = event.getX();
			touchPoint.y = event.getY();
			return true;
			
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			return true;
		}
		return false;
	}

	/**
	 * Volatile so the render thread sees the UI thread's stop signal.
	 */
	private volatile Thread renderThread = null;

	@Override
	public void run() {
		redrawPending = true;
		while (renderThread == Thread.currentThread()) {
			long time = System.currentTimeMillis();
			
			// Hidden views draw nothing; while the needle is moving, updateAnimation keeps
			// returning true, which gives a frame on every pass.
			if (getVisibility() == View.VISIBLE && (updateAnimation() || redrawPending)) {
				redrawPending = false;
				renderFrame();
			}
			
			try {
				// Sleeps until the next 50 ms boundary, about 20 passes a second; if time % 50 is
				// 12, it sleeps 38 ms.
				Thread.sleep(50-(time % 50));
			} catch (Exception e) {
			}
		}
	}

	public void setCalibrationFormat(String format) {
		DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.getDefault());
		// Forces '.' as the decimal separator whatever the default locale uses.
		symbols.setDecimalSeparator('.');
		this.tickFormat = new DecimalFormat(format, symbols);
	}

	public void setFormat(String format) {
		DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.getDefault());
		symbols.setDecimalSeparator('.');
		valueFormat = new DecimalFormat(format, symbols);
		redrawPending = true;
	}
	
	public void setTickBig(float bigTick) {
		bigTickStep = bigTick;
		redrawPending = true;
		// Ticks are baked into dialBitmap, so the bitmap must be rebuilt as well.
		dialDirty = true;
	}

	public void setTickSmall(float smallTick) {
		smallTickStep = smallTick;
		redrawPending = true;
		dialDirty = true;
	}

	public void setUnit(String symbol) {
		unit = symbol;
		redrawPending = true;
		dialDirty = true;
	}

	private class Zone {
		public float from;
		public float to;
		public int color;
	}

	public void setValue(float value) {
		if (!skipRedraw) {
			redrawPending = true;
		}
		skipRedraw = false;

		// An unchanged target returns before touching the animation, yet redrawPending may already
		// be set above.
		if (value == targetValue) {
			return;
		}

		if (value > maxValue)
			value = maxValue;
		if( value<minValue)
			value = minValue;

		// Starting from the displayed value, not the old target, keeps the needle moving smoothly
		// when a new value arrives mid-animation.
		animFromValue = displayValue;
		targetValue = value;
		animStartTime = SystemClock.elapsedRealtime();
		animEndTime = animStartTime + 1000;
	}

	public void setValueFormat(String format) {
		DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.getDefault());
		symbols.setDecimalSeparator('.');
		valueFormat = new DecimalFormat(format, symbols);
	}

}
