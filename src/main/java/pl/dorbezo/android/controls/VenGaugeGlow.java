/*
 * Draws an animated dial gauge on a SurfaceView, with its own drawing thread. surfaceCreated
 * starts a thread that wakes every 16 ms, advances the needle animation, and locks the surface
 * canvas to call onDraw only when a frame changed. surfaceChanged must run first with a nonzero
 * size, because it builds arcBounds, every Paint, the needle path and the background bitmap.
 * onDraw rebuilds that cached bitmap (ticks, base arc, coloured segments) when backgroundDirty is
 * set, then draws the rotated needle and the formatted value over it. Setters flag needsRedraw or
 * backgroundDirty instead of drawing, and setValue starts a one-second overshoot animation.
 */
package pl.dorbezo.android.controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.BlurMaskFilter.Blur;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.animation.OvershootInterpolator;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class VenGaugeGlow extends SurfaceView implements SurfaceHolder.Callback, Runnable {

	/**
	 * A coloured band of the ring between two gauge values; with useGradient the band blends from
	 * color toward midColor across its span.
	 */
	private class GaugeSegment {
		public float startValue;
		public float endValue;
		public int color, midColor;
		public boolean useGradient = false;
	}

	private static String logTag = "VenGaugeGlow";

	private volatile boolean running = false;
	private Thread thread = null;
	private SurfaceHolder holder;
	private NumberFormat valueFormat;
	private NumberFormat calibrationFormat = new DecimalFormat("0");
	private Paint valuePaint, labelPaint;
	private boolean showTicks = true;

	private float min = 0;
	private float max = 100;
	private float bigTicks = 5;
	private float smallTicks = 5;

	private Typeface typeface;
	private List<GaugeSegment> segments = new ArrayList<GaugeSegment>();
	/**
	 * Degrees of arc the gauge covers, centred on straight up; every angle mapping below depends
	 * on it.
	 */
	private float sweepAngle = 90; // kąt pola pomiarowego
	private String unit = "%";
	private Paint glowPaint;
	private OvershootInterpolator interpolator;
	private float ringWidth = 40;
	private RectF arcBounds;
	private Paint fillPaint;
	private Paint needlePaint, arcPaint;
	private Path needlePath;
	private SweepGradient sweepGradient;

	/**
	 * Animation state: displayValue moves from fromValue to targetValue between the animStart and
	 * animEnd elapsed-realtime stamps.
	 */
	private float fromValue = 0;
	private float displayValue = 0;
	private float targetValue = 0;
	private long animStart = 0;
	private long animEnd = 0;
	private boolean animating = false;
	private PointF touchPoint = null;
	/**
	 * needsRedraw is read and cleared by the render thread; hidden suppresses the needle and value
	 * text until setValue runs.
	 */
	private boolean hidden = false, needsRedraw = true;
	private boolean surfaceReady = false;
	/**
	 * Value text size as a fraction of the smaller surface side; it is only read in
	 * surfaceChanged.
	 */
	public float textScale = 0.4f;
	/**
	 * Starts true, so onTouchEvent ignores touches until a caller clears it.
	 */
	public boolean touchDisabled = true;

	/**
	 * The static parts are cached in background and redrawn only while backgroundDirty is true.
	 */
	private boolean backgroundDirty = true;
	private Bitmap background = null;

	/**
	 * Reused every frame by onDraw to rotate the needle without allocating.
	 */
	private Matrix needleMatrix = new Matrix();
	private Path transformedNeedle = new Path();

	public VenGaugeGlow(Context context) {
		super(context);
		init(context);
	}

	public VenGaugeGlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public VenGaugeGlow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Linear map from value to degrees along the arc, measured from the gauge start; with min 0,
	 * max 100 and sweep 90, a value of 50 gives 45.
	 */
	private double valueToAngle(double v) {
		return ((v - min) / (max - min)) * sweepAngle;
	}

	private void init(Context context) {
		DecimalFormatSymbols anotherSymbols = new DecimalFormatSymbols(
				Locale.getDefault());
		anotherSymbols.setDecimalSeparator('.');
		// Forces '.' as decimal separator whatever the default locale, with one decimal digit.
		valueFormat = new DecimalFormat("0.0", anotherSymbols);

		holder = getHolder();
		// Registering the callback is what drives the thread lifecycle through surfaceCreated and
		// surfaceDestroyed.
		holder.addCallback(this);

		setFocusable(true);
		needsRedraw = true;

		// Tension 1.8 makes the needle swing past the target and settle back, so displayValue can
		// briefly leave the min..max range.
		interpolator = new OvershootInterpolator(1.8f);

	}

	/**
	 * Each tick is a rectangle built at the top of the arc and rotated about the centre, so the
	 * ticks spread symmetrically left and right of vertical.
	 */
	private void drawTicks(Canvas canvas) {
		// Draw ticks
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setColor(Color.BLUE);
		p.setStrokeWidth(arcBounds.width() / 50);
		p.setColor(Color.DKGRAY);

		// small ticks
		p.setStyle(Style.FILL);
		RectF tm = new RectF(arcBounds.centerX() - ringWidth * 0.08f,
				arcBounds.top, arcBounds.centerX() + ringWidth * 0.08f,
				arcBounds.top + ringWidth * 0.90f);

		// The inclusive bound draws bigTicks*smallTicks+1 ticks; with 5 and 5 over a sweep of 90
		// that is 26 ticks every 3.6 degrees, from -45 to +45.
		for (float a = 0; a <= bigTicks * smallTicks; a++) {
			Path path = new Path();
			path.addRect(tm, Path.Direction.CCW);
			Matrix matrix = new Matrix();
			matrix.postRotate(sweepAngle / (bigTicks * smallTicks) * a
					- sweepAngle / 2, arcBounds.centerX(), arcBounds.centerY());
			path.transform(matrix);
			canvas.drawPath(path, p);
		}

		// big ticks
		tm = new RectF(arcBounds.centerX() - ringWidth * 0.15f, arcBounds.top,
				arcBounds.centerX() + ringWidth * 0.15f, arcBounds.top
						+ ringWidth * 1f);

		// Big ticks use the same rotation at the coarser step; 5 big ticks over 90 degrees gives 6
		// marks 18 degrees apart.
		for (float a = 0; a <= bigTicks; a++) {
			Path path = new Path();
			path.addRect(tm, Path.Direction.CCW);
			Matrix matrix = new Matrix();
			matrix.postRotate(sweepAngle / bigTicks * a - sweepAngle / 2,
					arcBounds.centerX(), arcBounds.centerY());
			path.transform(matrix);
			canvas.drawPath(path, p);
		}

		// Labels are placed by rotating the canvas one big-tick step after each draw, so restore
		// is needed to undo the accumulated rotation.
		canvas.save();
		canvas.rotate(-sweepAngle / 2, arcBounds.centerX(), arcBounds.centerY());

		p.setTextSize(ringWidth);
		p.setColor(Color.GRAY);
		p.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
		for (float a = 0; a <= bigTicks; a++) {
			// The label for step a is min + (max-min)/bigTicks*a; a 0..100 range with 5 big ticks
			// gives 0, 20, 40, 60, 80, 100.
			String val = calibrationFormat.format((max - min) / bigTicks * a
					+ min);
			canvas.drawText(val,
					arcBounds.centerX() - p.measureText(val) / 2, arcBounds.top
							+ ringWidth * 2f, p);
			canvas.rotate(sweepAngle / bigTicks, arcBounds.centerX(),
					arcBounds.centerY());
		}

		canvas.restore();
	}

	/**
	 * Expects a canvas already rotated so that angle 0 is the gauge start. Both passes iterate the
	 * segments field, not the parameter.
	 */
	private void drawSegments(Canvas canvas, List<GaugeSegment> segments) {
		// first pass blurred for the glow, second pass sharp on top
		arcPaint.setStrokeCap(Cap.BUTT);
		// The first pass is blurred with radius 6 to form the glow under the sharp second pass.
		arcPaint.setMaskFilter(new BlurMaskFilter(6, Blur.NORMAL));
		for (int x = 0; x < this.segments.size(); x++) {
			GaugeSegment segment = this.segments.get(x);
			if (segment.useGradient) {
				// SweepGradient stops are fractions of a full circle in the rotated frame. For min
				// 0, max 100, sweep 90 and a 50..100 segment, the stops are 0.125, 0.25 and 1.0,
				// so the arc blends from color to midColor across that segment.
				sweepGradient = new SweepGradient(arcBounds.centerX(),
						arcBounds.centerY(), new int[] { segment.color,
								segment.midColor, segment.color }, new float[] {
								(segment.startValue - min) / (max - min)
										* (sweepAngle / 360f),
								(segment.endValue - min) / (max - min)
										* (sweepAngle / 360f), 1.0f });
				arcPaint.setShader(sweepGradient);
			} else {
				arcPaint.setShader(null);
				arcPaint.setColor(segment.color);
			}
			canvas.drawArc(arcBounds, (float) valueToAngle(segment.startValue),
					(float) valueToAngle(segment.endValue)
							- (float) valueToAngle(segment.startValue), false,
					arcPaint);
		}

		// Clearing the blur makes the second pass draw crisp arcs over the glow.
		arcPaint.setMaskFilter(null);

		for (int x = 0; x < this.segments.size(); x++) {
			GaugeSegment segment = this.segments.get(x);
			if (segment.useGradient) {
				sweepGradient = new SweepGradient(arcBounds.centerX(),
						arcBounds.centerY(), new int[] { segment.color,
								segment.midColor, segment.color }, new float[] {
								(segment.startValue - min) / (max - min)
										* (sweepAngle / 360f),
								(segment.endValue - min) / (max - min)
										* (sweepAngle / 360f), 1.0f });
				arcPaint.setShader(sweepGradient);
			} else {
				arcPaint.setShader(null);
				arcPaint.setColor(segment.color);
			}
			canvas.drawArc(arcBounds, (float) valueToAngle(segment.startValue),
					(float) valueToAngle(segment.endValue)
							- (float) valueToAngle(segment.startValue), false,
					arcPaint);
		}
	}

	// -------------------------------------------------
	// Tests if a point (point) is on the ring of the gauge
	// ringWidth is proportionate to the width of the ring
	// -------------------------------------------------
	private boolean isOnRing(PointF point) {
		// Hit test: the distance from the centre must lie within ringWidth of the radius (half the
		// smaller side of arcBounds), so the band is twice ringWidth wide.
		double distance = Math.sqrt(Math.pow(arcBounds.centerX() - point.x, 2)
				+ Math.pow(arcBounds.centerY() - point.y, 2));

		if (distance > (Math.min(arcBounds.width(), arcBounds.height()) / 2.0)
				- ringWidth && distance < (Math.min(arcBounds.width(), arcBounds.height()) / 2.0)
				+ ringWidth) {
			return true;

		}

		return false;
	}

	/**
	 * Inverse of valueToAngle; for min 0, max 100 and sweep 90, an angle of 45 gives 50.
	 */
	private double angleToValue(double angle) {
		return (angle / sweepAngle) * (max - min) + min;
	}

	// Calculates the angle of the point around the centre of the circle,
	// measured from the start of the gauge's arc
	private double touchToAngle(PointF point) {
		PointF np = new PointF(arcBounds.right, arcBounds.centerY());
		PointF cp = new PointF(arcBounds.centerX(), arcBounds.centerY());

		PointF points[] = new PointF[] { np, cp, point };

		// The difference of the two atan2 results is the screen angle from the 3 o'clock ray to
		// the touch ray, with y growing downward.
		double radAngle = Math.atan2(points[0].y - points[1].y, points[0].x
				- points[1].x)
				- Math.atan2(points[2].y - points[1].y, points[2].x
						- points[1].x);

		// Shifting by 90 plus half the gap, then mirroring, puts 0 at the gauge start. For sweep
		// 90, a touch straight above the centre gives -90+90+135=135, then 360-135=45, the middle
		// of the arc.
		double ret = Math.toDegrees(radAngle) + 90;
		double s1 = (360 - sweepAngle) / 2;
		ret += s1;

		return (ret < 0) ? -ret : 360 - ret;
	}

	// returns the screen co-ordinates of a point situated at degrees around
	// the arc
	private PointF angleToPoint(double degrees) {
		PointF res = new PointF();

		// Adds the same start offset used to rotate the background, so degree 0 lands on the start
		// of the arc; for sweep 90 that is 225 degrees, at the upper left.
		double radAngle = Math.toRadians(degrees + 90
				+ ((360 - sweepAngle) / 2));

		// width/2 serves as the radius on both axes, which holds because surfaceChanged builds
		// arcBounds as a square.
		res.x = (float) (arcBounds.centerX() + arcBounds.width() / 2
				* Math.cos(radAngle));
		res.y = (float) (arcBounds.centerY() + arcBounds.width() / 2
				* Math.sin(radAngle));

		return res;
	}

	/**
	 * Returns true when a frame must be drawn. While time is before animEnd it interpolates; the
	 * first call after the end snaps displayValue to targetValue and returns true once more.
	 */
	private boolean updateAnimation() {
		long time = SystemClock.elapsedRealtime();
		// kroczymy w animacji
		if (animEnd > time) {
			// Time fraction from 0 to 1; the interpolator's output can exceed 1 near the end,
			// which is the overshoot.
			float progress = (float) (time - animStart)
					/ (float) (animEnd - animStart);
			progress = interpolator.getInterpolation(progress);
			displayValue = fromValue + ((targetValue - fromValue) * progress);

			animating = true;
			return true;
		} else {
			if (animating) {
				animating = false;
				displayValue = targetValue;
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Synchronized on the view, like the segment mutators, so the segment list cannot change while
	 * it is being drawn into the bitmap.
	 */
	private synchronized void renderBackground() {
		if (arcBounds == null)
			return;
		Log.d(logTag, "Generate bgd: ");
		Canvas canvas = new Canvas(background);

		canvas.drawColor(Color.BLACK);

		if (showTicks)
			drawTicks(canvas);

		// Draw the base arc rotated to the gauge's start angle
		canvas.save();
		// Rotating by 90 plus half the gap turns arc angle 0 into the gauge start, 225 degrees for
		// a sweep of 90, so drawArc can use plain value angles.
		canvas.rotate(90 + (360 - sweepAngle) / 2, arcBounds.centerX(),
				arcBounds.centerY());

		// Round caps apply only to the grey base arc; drawSegments switches to butt caps.
		arcPaint.setStrokeCap(Cap.ROUND);
		arcPaint.setShader(null);
		arcPaint.setColor(Color.DKGRAY);
		canvas.drawArc(arcBounds, 0.0f, sweepAngle, false, arcPaint);

		if (segments.size() > 0) {
			drawSegments(canvas, this.segments);
		}

		canvas.restore();

		// Without ticks, the min and max values are printed just below the two ends of the arc
		// instead.
		if (!showTicks) {
			labelPaint.setColor(0xFF555555);
			PointF point = angleToPoint(valueToAngle(min));
			String v = valueFormat.format(min) + unit;
			canvas.drawText(v, point.x - labelPaint.measureText(v) / 2,
					point.y + labelPaint.getTextSize() + ringWidth / 2,
					labelPaint);

			point = angleToPoint(valueToAngle(max));
			v = valueFormat.format(max) + unit;
			canvas.drawText(v, point.x - labelPaint.measureText(v) / 2,
					point.y + labelPaint.getTextSize() + ringWidth / 2,
					labelPaint);
		}

		backgroundDirty = false;
	}

	// public methods

	public void hide() {
		// The needle and value text stay hidden until the next setValue call.
		needsRedraw = true;
		hidden = true;

	}

	/**
	 * A range with min above max is ignored. The target is clamped into the new range, and display
	 * and from values jump to it, so any running animation then moves between equal values.
	 */
	public void setRange(float min, float max) {
		if (min > max)
			return;
		this.min = min;
		this.max = max;

		if (targetValue > this.max)
			targetValue = this.max;
		if (targetValue < this.min)
			targetValue = this.min;
		fromValue = targetValue;
		displayValue = targetValue;

		needsRedraw = true;

		backgroundDirty = true;
	}

	/**
	 * Synchronized so the list is not changed while renderBackground is drawing it.
	 */
	public synchronized void addSegment(float start, float end, int color) {
		GaugeSegment segment = new GaugeSegment();
		segment.startValue = start;
		segment.endValue = end;
		segment.color = color;
		segment.useGradient = false;

		this.segments.add(segment);
		backgroundDirty = true;
	}

	public synchronized void addGradientSegment(float start, float end, int color, int midColor) {
		GaugeSegment segment = new GaugeSegment();
		segment.startValue = start;
		segment.endValue = end;
		segment.color = color;
		segment.midColor = midColor;
		segment.useGradient = true;

		this.segments.add(segment);
		backgroundDirty = true;
	}

	/**
	 * Synchronized for the same reason as addSegment.
	 */
	public synchronized void clearSegments() {
		this.segments.clear();
		backgroundDirty = true;
	}

	public float getMax() {
		return max;
	}

	public float getMin() {
		return min;
	}

	/**
	 * Returns the animation target, not the value the needle currently shows.
	 */
	public float getValue() {
		return this.targetValue;
	}

	// drawing methods

	@Override
	protected void onDraw(Canvas canvas) {

		// The render thread calls this with a locked canvas, so each guard must return without
		// drawing when setup has not happened yet.
		super.onDraw(canvas);

		if (!this.surfaceReady) {
			Log.d(logTag, "Not init");
			return;
		}

		if (arcBounds == null) {
			Log.d(logTag, "r == null");
			return;
		}

		if (canvas == null) {
			Log.d(logTag, "canvas == null");
			return;
		}

		if (backgroundDirty) {
			renderBackground();
		}

		// background
		if (background != null) {
			canvas.drawBitmap(background, 0, 0, null);
		}

		if (hidden == false) {
	
			// needle
			needlePaint.setStrokeWidth(4.0f);
			needlePaint.setColor(0xFF4444FF);
			needlePaint.setShadowLayer(3.0f, 0.0f, 0.0f, 0xFF333333);
			
			needleMatrix.reset();
			// The needle path points left (180 degrees), so adding (180-sweep)/2 aligns value
			// angle 0 with the arc start; for sweep 90 that is a 45 degree clockwise turn, to the
			// upper left.
			float nr = (float) valueToAngle(displayValue)
					+ ((180 - sweepAngle) / 2);
			needleMatrix.preRotate(nr, arcBounds.centerX(), arcBounds.centerY());
			transformedNeedle.reset();
			transformedNeedle.addPath(needlePath, needleMatrix);
			canvas.drawPath(transformedNeedle, needlePaint);
				
			// text
			String text = valueFormat.format(displayValue) + unit;
			valuePaint.setShadowLayer(3.0f, 0.0f, 0.0f, 0xFF000000);
			// The value text is centred horizontally and sits on the bottom edge of the view,
			// raised by the descent.
			canvas.drawText(text, arcBounds.centerX()
					- (valuePaint.measureText(text) / 2), getHeight()
					- valuePaint.descent(), valuePaint);
	
		} else {
			Log.d(logTag, "Off");
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (this.touchDisabled)
			return false;
		// Only ACTION_DOWN changes the value; a later move updates touchPoint but does not call
		// setValue.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			touchPoint = new PointF(event.getX(), event.getY());
			if (isOnRing(touchPoint)) {
				double angle = touchToAngle(touchPoint);
				setValue((float) angleToValue(angle));
			}
			return true;
		}

		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			touchPoint.x = event.getX();
			touchPoint.y = event.getY();
			return true;
		}

		if (event.getAction() == MotionEvent.ACTION_UP) {
			return true;
		}

		return false;
	}

	@SuppressLint("WrongCall")
	@Override
	public void run() {
		// Runs until surfaceDestroyed clears running. The 16 ms sleep caps it near 60 frames per
		// second.
		while (running) {

			boolean draw = updateAnimation();
			if (draw == true || needsRedraw) {
				needsRedraw = false;
				Canvas c = null;
				try {
					// lockCanvas may return null; onDraw then returns early, and unlocking happens
					// only for a non-null canvas.
					c = holder.lockCanvas(null);
					synchronized (holder) {

						onDraw(c);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (c != null) {
						holder.unlockCanvasAndPost(c);
					}
				}
			}
			try {
				Thread.sleep(16);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Keeps the '.' separator for tick labels; this setter does not set backgroundDirty, so the
	 * pattern shows on the next background render.
	 */
	public void setCalibrationFormat(String pattern) {
		DecimalFormatSymbols anotherSymbols = new DecimalFormatSymbols(
				Locale.getDefault());
		anotherSymbols.setDecimalSeparator('.');
		calibrationFormat = new DecimalFormat(pattern, anotherSymbols);
	}

	/**
	 * A float count; drawTicks divides the sweep by it, so it sets the angle between big ticks.
	 */
	public void setTickBig(float flowRateHighBand) {
		bigTicks = flowRateHighBand;
		needsRedraw = true;
		backgroundDirty = true;
	}

	public void setTickSmall(float flowRateHighBand) {
		smallTicks = flowRateHighBand;
		needsRedraw = true;
		backgroundDirty = true;
	}

	public void setUnit(String unit) {
		this.unit = unit;
		needsRedraw = true;
		backgroundDirty = true;
	}

	/**
	 * Clamps into min..max and starts a one-second animation from the currently displayed value,
	 * so retargeting mid-swing continues smoothly.
	 */
	public void setValue(float value) {
		// Also shows the needle again after hide(), when the value is unchanged
		this.needsRedraw = true;
		hidden = false;
		if (value == targetValue)
			return;
		if (value > max)
			value = max;
		if (value < min)
			value = min;

		fromValue = displayValue;
		targetValue = value;
		animStart = SystemClock.elapsedRealtime();
		animEnd = animStart + 1000;
	}

	/**
	 * Used for the live value and the end labels; it takes effect on the next frame that is drawn.
	 */
	public void setValueFormat(String pattern) {
		DecimalFormatSymbols anotherSymbols = new DecimalFormatSymbols(
				Locale.getDefault());
		anotherSymbols.setDecimalSeparator('.');
		this.valueFormat = new DecimalFormat(pattern, anotherSymbols);
	}

	// -------------------
	// SurfaceView callback methods.

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

		Log.d(logTag, "surfaceChanged WxH: " + width + " x " + height);

		if (width > 0 && height > 0) {

			float ratioWidth; // szerokość
			float ratioHeight; // wysokość

			// Diameter at which the arc's cap, radius*(1-cos(sweep/2)), fills 60% of the height;
			// for sweep 90 and height 300 this is about 1229.
			ratioHeight = (float) (height * 0.6f / (1 - Math.cos(Math
					.toRadians(sweepAngle / 2)))) * 2f;

			if (sweepAngle < 180) {
				// Diameter at which the arc's chord spans 89% of the width; for sweep 90 and width
				// 400 this is about 503.
				ratioWidth = (float) (width / (Math.sqrt(2 * (1 - Math
						.cos(Math.toRadians(sweepAngle))))))
						* 2f * 0.89f;
			} else {
				ratioWidth = width;
			}

			Log.d(logTag, "Height: " + height + ", Rh: " + ratioHeight
					+ ", width: " + width + ", z cięciwy: " + ratioWidth);

			// The smaller diameter wins; with the numbers above wr is 503, and margin (400-503)/2
			// is -51, so the circle overflows sideways while its top arc stays centred.
			int wr = (int) (ratioHeight > ratioWidth ? ratioWidth : ratioHeight);
			arcBounds = new RectF();
			int margin = (width - wr) / 2;
			ringWidth=wr / 30f;
			// Insetting by ringWidth keeps the full stroke of the ring inside the top edge.
			arcBounds.set(margin + ringWidth, ringWidth, margin + wr
					- ringWidth, wr - ringWidth);

			needlePaint = new Paint();
			needlePaint.setAntiAlias(true);

			valuePaint = new Paint();
			valuePaint.setColor(Color.WHITE);
			valuePaint.setAntiAlias(true);
			valuePaint.setTextSize(Math.min(width, height) * textScale);
			valuePaint.setStyle(Paint.Style.FILL_AND_STROKE);
			if (this.typeface != null)
				valuePaint.setTypeface(typeface);

			labelPaint = new Paint();
			labelPaint.setColor(0xFFFFFFFF);
			labelPaint.setAntiAlias(true);
			labelPaint.setTextSize(Math.min(width, height) * 0.15f);
			labelPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			if (this.typeface != null)
				labelPaint.setTypeface(typeface);
			labelPaint.setShader(new LinearGradient(0, 0, 0, arcBounds
					.height(), 0xFFFFFFFF, 0xFF666666, Shader.TileMode.CLAMP));

			fillPaint = new Paint();
			fillPaint.setAntiAlias(true);
			fillPaint.setDither(true);

			// pędzel to narysowania białego blasku
			glowPaint = new Paint();

			RadialGradient rg = new RadialGradient(arcBounds.centerX()
					- arcBounds.width() / 5, arcBounds.centerY()
					- arcBounds.width() / 5, arcBounds.width(), new int[] {
					0x40FFFFFF, 0x40AAAAAA, 0x40000000 }, new float[] { 0f,
					0.1f, 1.0f }, Shader.TileMode.CLAMP);

			glowPaint.setShader(rg);
			glowPaint.setAntiAlias(true);
			glowPaint.setDither(true);

			arcPaint = new Paint();
			arcPaint.setStyle(Style.STROKE);
			arcPaint.setStrokeWidth(ringWidth);
			arcPaint.setAntiAlias(true);
			arcPaint.setMaskFilter(new BlurMaskFilter(4, BlurMaskFilter.Blur.SOLID));

			sweepGradient = new SweepGradient(arcBounds.centerX(),
					arcBounds.centerY(), new int[] { 0xFFFF0000, 0xFF00FF00,
							0xFF00FF00, 0xFF00FF00, 0xFFFF0000 },
					new float[] { 0f, sweepAngle / 1088, sweepAngle / 540,
							sweepAngle / 360, 1.0f });

			// A tapered wedge from the arc's left edge to the centre: 2*ringWidth wide at the
			// centre and wr/120 wide at the tip.
			needlePath = new Path();
			needlePath.moveTo(arcBounds.left, arcBounds.centerY()
					- wr / 240f);
			needlePath.lineTo(arcBounds.centerX(), arcBounds.centerY()
					- ringWidth);
			needlePath.lineTo(arcBounds.centerX(), arcBounds.centerY()
					+ ringWidth);
			needlePath.lineTo(arcBounds.left, arcBounds.centerY()
					+ wr / 240f);
			
			// hub of the needle
			needlePath.addCircle(arcBounds.centerX(), arcBounds.centerY(), 7.0f,
					Path.Direction.CW);

			// A new bitmap matching the surface size replaces the cache on each size change, and
			// surfaceReady lets onDraw proceed.
			background = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_8888);
			backgroundDirty = true;
			needsRedraw = true;
			surfaceReady = true;
		}

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.d(logTag, "surfaceCreated");
		// Drawing stays off until surfaceChanged has built the geometry and paints.
		this.surfaceReady = false;
		this.needsRedraw = true;
		running = true;
		thread = new Thread(this);
		thread.start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.d(logTag, "surfaceDestroyed");
		// Joining waits for the loop to finish its last frame, so no canvas is locked after the
		// surface is gone.
		running = false;
		try {
			thread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

}
