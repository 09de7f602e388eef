/*
 * Draws a round analog gauge with a needle, labelled ticks, a five-digit seven-segment readout and
 * a glass highlight, all sized to the largest square that fits the view. onDraw paints the layers
 * in a fixed order (face, dial, needle, LCD, glass), so each later layer covers the earlier ones.
 * The fields hold the colors, range, tick counts, sweep and current value that every draw method
 * reads. setValue stores a value and posts a redraw through the handler. The readout formats the
 * value with DigitReader, which yields digits right to left, and drawDigit lights the segments of
 * each one.
 */
package pl.dorbezo.android.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class VenGauge extends View {

	private int rimColor = 0xffff0000; // Red
	private int faceColor = 0xffffffff; // White
	private int needleColor = 0xff000000; // Black
	
	/**
	 * DecimalFormat pattern for the scale labels; with the defaults the labels read 0.0, 20.0 and
	 * so on up to 100.0.
	 */
	private String labelFormat = "##0.0";
	
	private int lcdColor = 0xff0000ff; // Blue
	private int digitColor = 0xffffffff; // White

	/**
	 * DecimalFormat pattern for the readout. The readout has five cells, so the formatted text
	 * must hold at least five digits, not counting the decimal separator. Fewer digits leave
	 * readChar returning an empty string, and Integer.parseInt then throws.
	 */
	private String valuePattern = "000.00";
	
	/**
	 * Number of intervals between major ticks, so majorTicks + 1 labelled marks are drawn.
	 */
	private int majorTicks = 5;
	/**
	 * Subdivisions of each major interval; the dial draws majorTicks * minorTicks + 1 minor marks.
	 */
	private int minorTicks = 10;

	private float maxValue = 100f;
	private float minValue = 0f;
	private float value = 40f;

	/**
	 * Total arc of the scale in degrees, centred on straight up, so the scale runs from -135 to
	 * +135 degrees.
	 */
	private float sweepAngle = 270f;

	/**
	 * Created during construction, so it posts to the looper of the thread that built the view,
	 * normally the UI thread.
	 */
	private Handler handler = new Handler();

	public VenGauge(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VenGauge(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Maps a coordinate on a 12-unit horizontal grid onto a pixel width. drawDigit's segment
	 * outlines use x values from 1 to 10.
	 */
	private float scaleX(float x, float squareSize) {
		return squareSize * x / 12f;
	}

	private float minSide(RectF rect) {
		return Math.min(rect.width(), rect.height());
	}

	private void drawDigit(Canvas canvas, int color, int digit, PointF dask,
			boolean dot, float squareSize) {

		// Horizontal coordinates use a narrower cell than vertical ones
		float digitWidth = squareSize * 10f / 13f;

		// Keeps the RGB of the color and limits alpha to 0x40, so white 0xffffffff gives
		// 0x40ffffff. All seven segments are painted in this faint tone first, so unlit segments
		// show as dim outlines beneath the lit ones.
		int shadowColor = 0x40ffffff & color;

		// Segment a
		Path pathA = new Path();
		pathA.moveTo(dask.x + scaleX(2.8f, digitWidth), dask.y
				+ scaleY(1f, squareSize));
		pathA.lineTo(dask.x + scaleX(10.0f, digitWidth), dask.y
				+ scaleY(1.0f, squareSize));
		pathA.lineTo(dask.x + scaleX(8.8f, digitWidth), dask.y
				+ scaleY(2.0f, squareSize));
		pathA.lineTo(dask.x + scaleX(3.8f, digitWidth), dask.y
				+ scaleY(2.0f, squareSize));
		pathA.close();

		// Segment b
		Path pathB = new Path();
		pathB.moveTo(dask.x + scaleX(10.0f, digitWidth), dask.y
				+ scaleY(1.4f, squareSize));
		pathB.lineTo(dask.x + scaleX(9.3f, digitWidth), dask.y
				+ scaleY(6.8f, squareSize));
		pathB.lineTo(dask.x + scaleX(8.4f, digitWidth), dask.y
				+ scaleY(6.4f, squareSize));
		pathB.lineTo(dask.x + scaleX(9.0f, digitWidth), dask.y
				+ scaleY(2.2f, squareSize));
		pathB.close();

		// Segment c
		Path pathC = new Path();
		pathC.moveTo(dask.x + scaleX(9.2f, digitWidth), dask.y
				+ scaleY(7.2f, squareSize));
		pathC.lineTo(dask.x + scaleX(8.7f, digitWidth), dask.y
				+ scaleY(12.7f, squareSize));
		pathC.lineTo(dask.x + scaleX(7.6f, digitWidth), dask.y
				+ scaleY(11.9f, squareSize));
		pathC.lineTo(dask.x + scaleX(8.2f, digitWidth), dask.y
				+ scaleY(7.7f, squareSize));
		pathC.close();

		// Segment d
		Path pathD = new Path();
		pathD.moveTo(dask.x + scaleX(7.4f, digitWidth), dask.y
				+ scaleY(12.1f, squareSize));
		pathD.lineTo(dask.x + scaleX(8.4f, digitWidth), dask.y
				+ scaleY(13.0f, squareSize));
		pathD.lineTo(dask.x + scaleX(1.3f, digitWidth), dask.y
				+ scaleY(13.0f, squareSize));
		pathD.lineTo(dask.x + scaleX(2.2f, digitWidth), dask.y
				+ scaleY(12.1f, squareSize));
		pathD.close();

		// Segment e
		Path pathE = new Path();
		pathE.moveTo(dask.x + scaleX(2.2f, digitWidth), dask.y
				+ scaleY(11.8f, squareSize));
		pathE.lineTo(dask.x + scaleX(1.0f, digitWidth), dask.y
				+ scaleY(12.7f, squareSize));
		pathE.lineTo(dask.x + scaleX(1.7f, digitWidth), dask.y
				+ scaleY(7.2f, squareSize));
		pathE.lineTo(dask.x + scaleX(2.8f, digitWidth), dask.y
				+ scaleY(7.7f, squareSize));
		pathE.close();

		// Segment f
		Path pathF = new Path();
		pathF.moveTo(dask.x + scaleX(3.0f, digitWidth), dask.y
				+ scaleY(6.4f, squareSize));
		pathF.lineTo(dask.x + scaleX(1.8f, digitWidth), dask.y
				+ scaleY(6.8f, squareSize));
		pathF.lineTo(dask.x + scaleX(2.6f, digitWidth), dask.y
				+ scaleY(1.3f, squareSize));
		pathF.lineTo(dask.x + scaleX(3.6f, digitWidth), dask.y
				+ scaleY(2.2f, squareSize));
		pathF.close();

		// Segment g
		Path pathG = new Path();
		pathG.moveTo(dask.x + scaleX(2.0f, digitWidth), dask.y
				+ scaleY(7.0f, squareSize));
		pathG.lineTo(dask.x + scaleX(3.1f, digitWidth), dask.y
				+ scaleY(6.5f, squareSize));
		pathG.lineTo(dask.x + scaleX(8.3f, digitWidth), dask.y
				+ scaleY(6.5f, squareSize));
		pathG.lineTo(dask.x + scaleX(9.0f, digitWidth), dask.y
				+ scaleY(7.0f, squareSize));
		pathG.lineTo(dask.x + scaleX(8.2f, digitWidth), dask.y
				+ scaleY(7.5f, squareSize));
		pathG.lineTo(dask.x + scaleX(2.9f, digitWidth), dask.y
				+ scaleY(7.5f, squareSize));
		pathG.close();

		Paint p = new Paint();
		p.setAntiAlias(true);

		p.setColor(shadowColor);
		canvas.drawPath(pathA, p);
		canvas.drawPath(pathB, p);
		canvas.drawPath(pathC, p);
		canvas.drawPath(pathD, p);
		canvas.drawPath(pathE, p);
		canvas.drawPath(pathF, p);
		canvas.drawPath(pathG, p);

		p.setColor(color);

		// Each list names the digits that light that segment. A digit found in none of the lists
		// draws only the dim outlines.
		if (contains(digit, new int[] { 0, 2, 3, 5, 6, 7, 8, 9 })) {
			canvas.drawPath(pathA, p);
		}
		if (contains(digit, new int[] { 0, 1, 2, 3, 4, 7, 8, 9 })) {
			canvas.drawPath(pathB, p);
		}
		if (contains(digit, new int[] { 0, 1, 3, 4, 5, 6, 7, 8, 9 })) {
			canvas.drawPath(pathC, p);
		}
		if (contains(digit, new int[] { 0, 2, 3, 5, 6, 8, 9 })) {
			canvas.drawPath(pathD, p);
		}
		if (contains(digit, new int[] { 0, 2, 6, 8 })) {
			canvas.drawPath(pathE, p);
		}
		if (contains(digit, new int[] { 0, 4, 5, 6, 7, 8, 9 })) {
			canvas.drawPath(pathF, p);
		}
		if (contains(digit, new int[] { 2, 3, 4, 5, 6, 8, 9, -1 })) {
			canvas.drawPath(pathG, p);
		}
		// Kropka
		if (dot) {
			// The decimal point is a small circle of diameter digitWidth / 7, placed at grid point
			// (10, 12) to the lower right of the digit.
			canvas.drawOval(new RectF(dask.x + scaleX(10f, digitWidth), dask.y
					+ scaleY(12f, squareSize), dask.x + scaleX(10f, digitWidth)
					+ digitWidth / 7f, dask.y + scaleY(12f, squareSize)
					+ digitWidth / 7f), p);
		}
	}

	/**
	 * Reads the formatted number from its last character backwards, so digits come out least
	 * significant first.
	 */
	class DigitReader {
		String text;
		int position;

		public DigitReader(float number, String format) {
			text = new DecimalFormat(format).format(number);
			position = text.length() - 1;
		}

		private String readChar() {
			if (position < 0)
				return "";
			char result = text.charAt(position);
			position--;
			return "" + result;
		}

		/**
		 * Returns the next digit, plus 10 if a '.' or ',' came just after it in the text. The
		 * comma covers locales whose decimal separator is a comma, since DecimalFormat uses the
		 * default locale. For 40 with "000.00" the text is "040.00", and successive calls give 0,
		 * 0, 10, 4, 0.
		 */
		public int nextDigit() {
			String d = readChar();
			boolean dot = false;
			if (d.equals(".") || d.equals(",")) {
				d = readChar();
				dot = true;
			}
			return Integer.parseInt(d) + (dot ? 10 : 0);
		}
	}

	private void drawLcd(Canvas canvas, RectF dask) {

		Paint p = new Paint();
		p.setAntiAlias(true);

		p.setColor(lcdColor);
		// The LCD box is centred horizontally and 40% of the gauge width wide. Its top sits at 75%
		// of the height and it is 12% of the width tall.
		RectF rect = new RectF(dask.left + dask.width() / 2 - dask.width()
				* 0.4f / 2, dask.height() * 0.75f, dask.left + dask.width() / 2
				- dask.width() * 0.4f / 2 + dask.width() * 0.4f, dask.height()
				* 0.75f + dask.width() * 0.12f);
		canvas.drawRect(rect, p);

		DigitReader reader = new DigitReader(value, valuePattern);
		// Cells are filled from the rightmost (i = 4) leftwards, matching DigitReader's
		// right-to-left order. For "040.00" the cells read 0, 4, 0 with a dot, 0, 0. Any digits
		// beyond five, such as the leading 1 of "1000.00", are not drawn.
		for (int i = 4; i >= 0; i--) {
			int digit = reader.nextDigit();
			boolean dot = false;
			// Decodes the +10 that nextDigit adds when the digit is followed by a decimal
			// separator.
			if (digit > 9) {
				digit -= 10;
				dot = true;
			}
			PointF topLeft = new PointF(rect.left + i * (rect.width() / 5),
					(rect.top + 4));
			drawDigit(canvas, digitColor, digit, topLeft, dot,
					rect.height() - 6);
		}

		// Two gradients from opaque black to transparent, each one sixth of the box height deep,
		// darken the top and left edges of the LCD after the digits are painted.
		p.setShader(new LinearGradient(rect.left, rect.top, rect.left,
				rect.top + rect.height() / 6, 0xff000000, 0x00000000,
				Shader.TileMode.CLAMP));
		canvas.drawRect(new RectF(rect.left, rect.top, rect.right, rect.top
				+ rect.height() / 6 - 1), p);

		p.setShader(new LinearGradient(rect.left, rect.top, rect.left
				+ rect.height() / 6, rect.top, 0xff000000, 0x00000000,
				Shader.TileMode.CLAMP));
		canvas.drawRect(new RectF(rect.left, rect.top, rect.left
				+ rect.height() / 6 - 1, rect.bottom), p);
	}

	private boolean contains(int number, int[] digits) {
		for (int d : digits) {
			if (d == number)
				return true;
		}
		return false;
	}

	/**
	 * Maps a coordinate on a 15-unit vertical grid onto a pixel height.
	 */
	private float scaleY(float y, float squareSize) {
		return squareSize * y / 15f;
	}

	private void drawGlass(Canvas canvas, RectF dask) {
		Paint p = new Paint();
		p.setAntiAlias(true);
		RectF rect = new RectF(dask.centerX() - dask.width() / 2 * 0.8f,
				dask.top + (float) (dask.height() * 0.07),
				dask.centerX() + dask.width() / 2 * 0.8f, dask.top
						+ (float) (dask.height() * 0.78));
		// The radial highlight fades from half-transparent white at the centre to fully
		// transparent white at 40% of the gauge height. Its centre sits above the oval's centre.
		p.setShader(new RadialGradient(dask.centerX(), rect.centerY()
				- dask.height() * 0.1f, dask.height() * 0.4f, 0x80ffffff,
				0xffffff, Shader.TileMode.CLAMP));
		canvas.drawOval(rect, p);

		// The second, smaller oval is a reflection low on the face, from 81% to 96% of the height,
		// brightening towards its bottom.
		rect = new RectF(dask.centerX() - dask.width() / 2 * 0.4f, dask.top
				+ (float) (dask.height() * 0.81), dask.centerX() + dask.width()
				/ 2 * 0.4f, (float) (dask.height() * 0.96));
		p.setShader(new LinearGradient(dask.centerX(), rect.top, dask
				.centerX(), rect.bottom, 0x00ffffff, 0x90ffffff,
				Shader.TileMode.REPEAT));
		canvas.drawOval(rect, p);

	}

	private void drawNeedle(Canvas canvas, RectF dask) {

		// Maps the value linearly onto the sweep. With min 0, max 100, value 40 and sweep 270, the
		// fraction is 0.4, the angle is 108, and the rotation is 108 - 135 = -27 degrees, a little
		// left of straight up. Values are not clamped, so values outside min..max turn the needle
		// past the ends of the scale.
		float range = maxValue - minValue;
		float val = (value - minValue) / range;
		float angle = sweepAngle * val;

		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setColor(needleColor);
		p.setStyle(Paint.Style.FILL);
		Path path = new Path();
		// The needle is built pointing straight up as a thin diamond from 20 px below the top to
		// just past the centre, then rotated about the centre.
		path.moveTo(dask.centerX(), dask.top + 20);
		path.lineTo(dask.centerX() + dask.width() * 0.02f, dask.centerY());
		path.lineTo(dask.centerX(),
				dask.centerY() + dask.width() * 0.02f);
		path.lineTo(dask.centerX() - dask.width() * 0.02f, dask.centerY());
		path.close();

		Matrix matrix = new Matrix();
		matrix.postRotate(angle - sweepAngle / 2f, dask.centerX(), dask.centerY());
		path.transform(matrix);

		canvas.drawPath(path, p);

	}

	private void drawDial(Canvas canvas, RectF dask) {
		Paint p = new Paint();
		p.setAntiAlias(true);
		
		int ticks = this.majorTicks;
		int dots = this.minorTicks;

		float thin = dask.width() * 0.02f;

		// Rim
		RectF rim = new RectF(dask.left + thin, dask.top + thin,
				minSide(dask) - thin, minSide(dask) - thin);

		p.setColor(rimColor);
		p.setStrokeWidth(dask.width() / 50f);
		p.setStyle(Paint.Style.STROKE);
		canvas.drawOval(rim, p);

		// Tarcza
		float smallThin = (int) (dask.width() * 0.04f);
		RectF myDask = new RectF(dask.left + smallThin, dask.top + smallThin,
				minSide(dask) - smallThin, minSide(dask) - smallThin);
		p.setColor(needleColor);
		p.setStyle(Paint.Style.FILL);


		// Małe podziałki
		RectF line = new RectF(myDask.left + myDask.width() / 2 - minSide(dask)
				* 0.005f, myDask.top, myDask.left + myDask.width() / 2
				+ minSide(dask) * 0.005f, myDask.top + minSide(dask) * 0.02f);
		// Minor marks run from -sweep/2 to +sweep/2 in steps of sweep / (ticks * dots): 5.4
		// degrees with the defaults. Marks at major positions are covered by the wider major marks
		// drawn next.
		for (float i = 0; i <= dots * ticks; i++) {
			Path lines = new Path();
			lines.addRect(line, Path.Direction.CCW);
			Matrix r = new Matrix();
			r.postRotate(sweepAngle / (ticks * dots) * i - sweepAngle / 2f,
					myDask.left + myDask.width() / 2, myDask.top
							+ myDask.height() / 2);
			lines.transform(r);
			canvas.drawPath(lines, p);
		}

		// Podziałki
		line = new RectF(myDask.left + myDask.width() / 2 - minSide(dask) * 0.01f,
				myDask.top, myDask.left + myDask.width() / 2 + minSide(dask)
						* 0.01f, myDask.top + minSide(dask) * 0.04f);
		for (float i = 0; i <= ticks; i++) {
			Path lines = new Path();
			lines.addRect(line, Path.Direction.CCW);
			Matrix r = new Matrix();
			// Major marks sit every sweep / ticks degrees, 54 with the defaults, starting at
			// -sweep/2.
			r.postRotate(sweepAngle / ticks * i - sweepAngle / 2f, myDask.left
					+ myDask.width() / 2, myDask.top + myDask.height() / 2);
			lines.transform(r);
			canvas.drawPath(lines, p);
		}

		// Numerki
		NumberFormat format = new DecimalFormat(this.labelFormat);
		canvas.save();
		// Each label is drawn at the top centre while the canvas itself is turned. The canvas
		// starts at -sweep/2 and turns by one major step after each label, so the labels follow
		// the major marks. save and restore keep this rotation from reaching later layers.
		canvas.rotate(-sweepAngle / 2f, dask.centerX(), dask.centerY());
		p.setTextSize(minSide(dask) * 0.06f);
		p.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
		for (float i = 0; i <= ticks; i++) {
			// Label i shows minValue + i * (maxValue - minValue) / ticks, so with the defaults the
			// labels are 0, 20, 40, 60, 80, 100.
			String t = format.format((maxValue - minValue) / ticks * i
					+ minValue);
			canvas.drawText(
					t,
					myDask.left + myDask.width() / 2 - p.measureText(t) / 2,
					dask.top + minSide(dask) * 0.13f, p);
			canvas.rotate(sweepAngle / ticks, dask.centerX(), dask.centerY());
		}
		canvas.restore();
	}

	public void postRedraw() {
		// invalidate runs on the handler's looper, which lets setValue be called from other
		// threads.
		handler.post(new Runnable() {
			public void run() {
				invalidate();
			}
		});
	}

	public float getValue() {
		return value;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		Paint background = new Paint();
		background.setAntiAlias(true);
		background.setColor(faceColor);

		// Drawing fills the top-left square of side min(width, height). Any extra width or height
		// is left blank.
		int min = Math.min(getWidth(), getHeight());
		RectF dask = new RectF(0, 0, min, min);

		canvas.drawOval(dask, background);

		drawDial(canvas, dask);
		drawNeedle(canvas, dask);
		drawLcd(canvas, dask);
		drawGlass(canvas, dask);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		Log.d("", "     WxH: "+width+" x "+height);
		// When the offered width exceeds the height, the view asks to be square at the width.
		// Otherwise the size from super.onMeasure stands.
		if (width > height) {
			setMeasuredDimension(width, width);
		}
	}

	public void setValue(float value) {
		this.value = value;
		postRedraw();
	}
}
