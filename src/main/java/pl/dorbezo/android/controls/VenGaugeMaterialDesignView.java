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
import android.graphics.Typeface;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import pl.dorbezo.android.res.ResourceIds;

/**
 * Draws a semicircular-style dial whose sweep is set by the angle attribute. Values run clockwise
 * from the left end of the sweep to the right end, with coloured arc segments, two levels of
 * ticks, a needle and the value as text.
 */
public class VenGaugeMaterialDesignView extends View {
    private static String logTag = "VenGaugeGlow";
    private RectF viewBounds; // View bounds
    private RectF dialBounds; // Main dial bounds
    private RectF arcBounds;
    private RectF rimBounds; // Dial rim bounds
    private RectF innerBounds;
    private Paint mainPaint; // Main paint
    private Paint arcPaint;
    private Paint tickPaint;
    private NumberFormat tickFormat = new DecimalFormat("0"); // Ticks number format
    private NumberFormat valueFormat; // Value format
    private boolean enabled = true;
    private float min = 0f; // Calibration minimum
    private float max = 100f; // Calibration maximum
    private float tickBig = 10; // First level tick
    private float tickSmall = 10; // Second level tick
    /**
     * Total sweep of the scale in degrees. Ticks, needle, arcs and measured height all derive from
     * it.
     */
    private float angle = 180f;
    private String unit = "%"; // Value unit
    private float value = 44; // Displayed value
    private long startTime = 0; // Animation start time
    private long endTime = 0; // Animation end time
    private boolean pending = false;
    private Rect textBounds = new Rect();
    private PointF touchPoint = null;
    private boolean animating = false;
    final String androidNamespace = "http://schemas.android.com/apk/res/android";
        private int backgroundColor = Color.BLACK;              // View background
    private int indicatorColor = Color.RED;                 // Indicator color
    private int valueColor = Color.WHITE;                   // Needle and tick label color
    private float dialSize = 1f;                            // Main dial size
    private float padding = 0f;
    public boolean readOnly = true;
    private Bitmap buffer = null;
    private boolean dirty = true;

    /**
     * Constructor for the View
     *
     * @param context Application context
     */
    public VenGaugeMaterialDesignView(Context context) {
        super(context);
        readAttributes(context, null);
    }

    /**
     * Constructor for the Views
     *
     * @param context Application context
     * @param attrs   Layout attributes
     */
    public VenGaugeMaterialDesignView(Context context, AttributeSet attrs) {
        // Create view
        super(context, attrs);
        readAttributes(context, attrs);
    }

    /**
     * Constructor for the View with defined style
     *
     * @param context  Application context
     * @param attrs    Layout attributes
     * @param defStyle Defined style
     */
    public VenGaugeMaterialDesignView(Context context, AttributeSet attrs, int defStyle) {
        // Create view
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    /**
     * Returns angle corresponding to the value
     *
     * @param value Value to be displayed
     * @return Angle corresponding to value
     */
    private double valueToAngle(double value) {
        // Screen angle in degrees, clockwise from the positive x axis because y grows downward.
        // With min 0, max 100 and angle 180, value 0 gives -180 (left), 50 gives -90 (top) and 100
        // gives 0 (right).
        return (value - min) / (max - min) * angle - angle / 2 - 90;
    }

    /**
     * Returns polar coordinates (relative to the center of the dial), corresponding to the given angle and radius expressed in pixels
     *
     * @param angle  Angle in degrees
     * @param radius Radius in pixels
     * @return A PointF that has the appropriate coordinates
     */
    private PointF polarToPoint(double angle, float radius) {
        PointF point = new PointF();
        angle = Math.toRadians(angle);
        // Cosine and sine of a screen angle land clockwise from the centre, matching the angles
        // from valueToAngle and Canvas.drawArc.
        point.x = (float) (dialBounds.centerX() + radius * Math.cos(angle));
        point.y = (float) (dialBounds.centerY() + radius * Math.sin(angle));
        return point;
    }

    /**
     * Initializes graphic objects
     *
     * @param w Graphic bitmap width
     * @param h Graphic bitmap height
     */
    private void initGraph(int w, int h) {
        Log.d("", "initGraph WxH: " + w + " x " + h);
        // A zero size would make an empty bitmap and empty bounds, so nothing is rebuilt until
        // both sides are positive.
        if ((w > 0) && (h > 0)) {
            Typeface robotoBold = Typeface.create("sans-serif-condensed", Typeface.BOLD);
            Typeface robotoLight = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
            dialSize = 2 * h;
            viewBounds = new RectF(padding, padding, w - padding, h - padding);
            // The dial is a circle sized only by the width. With angle 180 the view height covers
            // only its upper half.
            dialBounds = new RectF(padding, padding, w - padding, w - padding);
            arcBounds = new RectF(dialBounds.left + w * 0.03f, dialBounds.top + w * 0.03f, dialBounds.right - w * 0.03f, dialBounds.bottom - w * 0.03f);
            arcPaint = new Paint();
            arcPaint.setStyle(Paint.Style.STROKE);
            // The stroke is twice the 3% inset and centred on arcBounds, so its outer edge meets
            // dialBounds. For w = 300, the inset is 9 px and the stroke is 18 px.
            arcPaint.setStrokeWidth(2 * w * 0.03f);
            arcPaint.setAntiAlias(true);
            arcPaint.setColor(indicatorColor);
            arcPaint.setMaskFilter(new BlurMaskFilter(1, BlurMaskFilter.Blur.SOLID));

            rimBounds = new RectF(dialBounds.left + w * 0.07f, dialBounds.top + w * 0.07f, dialBounds.right
                    - w * 0.07f, dialBounds.bottom - w * 0.07f);
            innerBounds = new RectF(dialBounds.left + w * 0.1f, dialBounds.top + w * 0.1f, dialBounds.right
                    - w * 0.1f, dialBounds.bottom - w * 0.1f);

            mainPaint = new Paint();
            mainPaint.setColor(Color.BLACK);
            mainPaint.setAntiAlias(true);
            mainPaint.setTextSize(dialBounds.height() * 0.16f);
            mainPaint.setTypeface(robotoBold);
            mainPaint.setStyle(Paint.Style.FILL);

            tickPaint = new Paint();
            // ANDing the alpha byte with 0xd0 turns an opaque label colour into 0xd0 alpha,
            // slightly see-through.
            tickPaint.setColor(valueColor & 0xd0ffffff);
            tickPaint.setAntiAlias(true);
            tickPaint.setTextSize(w * 0.08f);
            tickPaint.setTypeface(robotoLight);
            tickPaint.setStyle(Paint.Style.FILL);

            buffer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            dirty = true;
        }
    }

    /**
     * Read attributes set in the layout
     * @param context   The application context
     * @param attrs     Layout atributes
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.getDefault());
        // The decimal point is forced to '.' whatever the device locale.
        symbols.setDecimalSeparator('.');
        valueFormat = new DecimalFormat("0.0", symbols);

        // Ignore attributes if null
        if (attrs == null)
            return;

        // Get the padding
        TypedArray paddingAttrs = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.padding });
        if (paddingAttrs.hasValue(0))
            padding = paddingAttrs.getDimensionPixelOffset(0, 0);
        paddingAttrs.recycle();

        backgroundColor = attrs.getAttributeIntValue(androidNamespace, "background", backgroundColor);

        TypedArray gaugeAttrs = getContext().obtainStyledAttributes(attrs, ResourceIds.Styleable.VenGaugeMaterialDesign);
        indicatorColor = gaugeAttrs.getColor(ResourceIds.Styleable.VenGaugeMaterialDesign_IndicatorColor, indicatorColor);
        angle = gaugeAttrs.getFloat(ResourceIds.Styleable.VenGaugeMaterialDesign_angle, angle);
        // When no color attribute is given, needle and label colour follow the indicator colour
        // rather than the white default.
        valueColor = gaugeAttrs.getColor(ResourceIds.Styleable.VenGaugeMaterialDesign_color, indicatorColor);
        gaugeAttrs.recycle();
    }

    private void drawArcs(Canvas canvas, List<Segment> arcs) {
        int idx = 0;
        while (idx < this.arcs.size()) {
            Segment arc = this.arcs.get(idx);
            arcPaint.setColor(arc.color);
            // Segments are clamped to [min, max] first, so parts outside the scale are not drawn.
            // The sweep end - begin is positive for start < end.
            float begin = (float) valueToAngle(Math.max(min, arc.start));
            float end = (float) valueToAngle(Math.min(max, arc.end));
            canvas.drawArc(arcBounds, begin, end - begin, false, arcPaint);
            idx++;
        }
    }

    /**
     * Hit test of a point against the dial; currently always reports a miss
     *
     * @param point Touched point
     * @return Always false
     */
    private boolean isInside(PointF point) {
        double distance = Math.sqrt(Math.pow(dialBounds.centerX() - point.x, 2) + Math.pow(dialBounds.centerY() - point.y, 2));
        Math.min(dialBounds.width(), dialBounds.height());
        return false;
    }

    /**
     * Returns value corresponding to the selected angle
     */
    private double angleToValue(double angle) {
        return (angle / this.angle * (max - min) + min);
    }

    /**
     * Returns angle corresponding to point
     */
    private double pointToAngle(PointF point) {
        PointF[] linePoints = new PointF[3];
        linePoints[0] = new PointF(dialBounds.right, dialBounds.centerY());
        linePoints[1] = new PointF(dialBounds.centerX(), dialBounds.centerY());
        linePoints[2] = point;
        Double angle = 90.0;
        // Angle from the right-hand ray to the touched point, turned so the top of the dial reads
        // 180 before the gap and fold below. For example, a point straight above the centre gives
        // 90 + 90 + 90 = 270, folded to 90. That is the middle of a 180 degree scale, so the value
        // is 50 for 0..100.
        angle += Math.toDegrees((Math.atan2(linePoints[0].y - linePoints[1].y, linePoints[0].x - linePoints[1].x))
                - (Math.atan2(linePoints[2].y - linePoints[1].y, linePoints[2].x - linePoints[1].x)));
        angle += (360f - this.angle) / 2;

        if (angle < 0)
            angle = -angle;
        else
            angle = 360 - angle;

        return angle;
    }

    /**
     * Draws ticks and values on the given canvas
     *
     * @param canvas Canvas to be drawn on
     */
    private void drawTicks(Canvas canvas) {
        tickPaint.setColor(valueColor & 0xd0ffffff);

        // Draw small division lines
        Paint smallTickPaint = new Paint();
        smallTickPaint.setAntiAlias(true);
        smallTickPaint.setStrokeWidth(0f);
        smallTickPaint.setColor(tickPaint.getColor());
        smallTickPaint.setStyle(Paint.Style.FILL);
        // Each tick starts as an upright bar above the centre and is rotated about the centre.
        // Small ticks reach from the rim to halfway toward innerBounds.
        RectF tickRect = new RectF(dialBounds.centerX() - dialSize * 0.002f,
                rimBounds.top,
                dialBounds.centerX() + dialSize * 0.002f,
                innerBounds.top - (innerBounds.top - rimBounds.top) / 2);
        // tickBig * tickSmall intervals make one more line than intervals. The defaults 10 * 10
        // give 101 lines, 1.8 degrees apart over 180. Both factors must be non-zero, since the
        // step divides by their product.
        for (float tick = 0; tick <= tickBig * tickSmall; tick += 1) {
            Path path = new Path();
            path.addRect(tickRect, Path.Direction.CCW);
            Matrix mtx = new Matrix();
            // Rotation is relative to vertical, so it runs from -angle/2 to +angle/2. That is the
            // same span as valueToAngle(min..max) + 90.
            mtx.postRotate((angle / (tickBig * tickSmall)) * tick - angle / 2, dialBounds.centerX(), dialBounds.centerY());
            path.transform(mtx);
            canvas.drawPath(path, smallTickPaint);
        }

        // Draw large division lines
        tickRect = new RectF(dialBounds.centerX() - dialSize * 0.002f,
                rimBounds.top,
                dialBounds.centerX() + dialSize * 0.002f,
                innerBounds.top);
        for (float tick = 0; tick <= tickBig; tick += 1) {
            Path path = new Path();
            path.addRect(tickRect, Path.Direction.CCW);
            Matrix mtx = new Matrix();
            mtx.postRotate((angle / tickBig) * tick - angle / 2, dialBounds.centerX(), dialBounds.centerY());
            path.transform(mtx);
            canvas.drawPath(path, smallTickPaint);
        }

        // Draw their labels
        for (float tick = 0; tick <= tickBig; tick += 1) {
            // Labels at equal steps of the range, e.g. 0, 10, ..., 100 for tickBig 10.
            float level = min + (max - min) / tickBig * tick;
            double tickAngle = valueToAngle(level);
            String txt = tickFormat.format(level);


            PointF point = polarToPoint(tickAngle, innerBounds.width() / 2 - dialBounds.width() * 0.07f);
            // Half the text width and half of (descent + ascent) are subtracted so the label is
            // centred on the point.
            canvas.drawText(txt,
                    point.x - tickPaint.measureText(txt) / 2,
                    point.y - (tickPaint.descent() + tickPaint.ascent()) / 2,
                    tickPaint);
        }
    }

    /**
     * Draws needle and the value on a given Canvas
     *
     * @param canvas Canvas to be drawn on
     */
    private void drawNeedle(Canvas canvas) {
        if (value >= min && value <= max) {
            // Software layer so the BlurMaskFilter used for the needle shadow is rendered.
            setLayerType(View.LAYER_TYPE_SOFTWARE, mainPaint);
            mainPaint.setColor(valueColor);
            mainPaint.setStyle(Paint.Style.FILL);

            // Draw needle
            float rectSize = dialBounds.width() * 0.03f;
            Path path = new Path();
            // The needle is built pointing straight up: a thin tip at innerBounds.top and a
            // diamond base around the centre.
            path.moveTo(dialBounds.centerX() - rectSize / 10, innerBounds.top);
            path.lineTo(dialBounds.centerX() + rectSize / 10, innerBounds.top);
            path.lineTo(dialBounds.centerX() + rectSize, dialBounds.centerY());
            path.lineTo(dialBounds.centerX(), dialBounds.centerY() + rectSize);
            path.lineTo(dialBounds.centerX() - rectSize, dialBounds.centerY());
            path.close();
            Matrix mtx = new Matrix();
            // The path points at -90 degrees, so 90 is added. The midpoint value gives 0 and needs
            // no rotation.
            mtx.postRotate((float) valueToAngle(value) + 90, dialBounds.centerX(), dialBounds.centerY());
            path.transform(mtx);
            // A blurred black copy is drawn first as a shadow, then the solid needle over it. The
            // mask filter is cleared so later drawing is sharp.
            mainPaint.setColor(Color.BLACK);
            mainPaint.setMaskFilter(new BlurMaskFilter(10, BlurMaskFilter.Blur.NORMAL));
            canvas.drawPath(path, mainPaint);
            mainPaint.setColor(valueColor);
            mainPaint.setMaskFilter(null);
            canvas.drawPath(path, mainPaint);
        }
        // Draw the center hub
        canvas.drawCircle(dialBounds.centerX(), dialBounds.centerY(), dialBounds.width() / 5, mainPaint);

        mainPaint.setStyle(Paint.Style.FILL);
        mainPaint.setColor(Color.BLACK);
        // Black value text with unit, centred on the hub horizontally and vertically.
        String valueText = valueFormat.format(value) + unit;
        mainPaint.getTextBounds(valueText, 0, valueText.length(), textBounds);
        canvas.drawText(valueText,
                dialBounds.centerX() - textBounds.width() / 2f,
                dialBounds.centerY() - (mainPaint.descent() + mainPaint.ascent()) / 2,
                mainPaint);
    }


    protected void drawGauge(Canvas canvas) {
        // Order matters: arcs, then ticks, then needle and hub, so each layer covers the one
        // before.
        drawArcs(canvas, arcs);
        drawTicks(canvas);
        drawNeedle(canvas);
    }

    /**
     * Returns maximum value allowed by this widget
     */
    public float getMax() {
        return max;
    }

    /**
     * Returns minimum value allowed by this widget
     */
    public float getMin() {
        return min;
    }

    /**
     * Returns value displayed on the widget
     */
    public float getValue() {
        return value;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawGauge(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int newWidth;
        final int defaultWidth = 300;
        int newHeight;
        final int defaultHeight = 150;

        int widthMeasureMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthMeasureSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightMeasureMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightMeasureSize = MeasureSpec.getSize(heightMeasureSpec);


        if (widthMeasureMode == MeasureSpec.EXACTLY) {
            newWidth = widthMeasureSize;
        } else if (widthMeasureMode == MeasureSpec.AT_MOST) {
            newWidth = Math.min(defaultWidth, widthMeasureSize);
        } else {
            newWidth = defaultWidth;
        }

        // The height is derived from the width and the dial angle
        if (heightMeasureMode == MeasureSpec.AT_MOST) {
            Math.max(defaultHeight, heightMeasureSize);
        }


        // Height follows width and sweep. With angle 180 the offset is 180 degrees and sin is 0,
        // so the height is padding + w/2 (150 for w = 300). Angle 270 gives 135 degrees and about
        // 150 + 106 = 256. The height spec does not change the result.
        double angleOffset = Math.toRadians(90 + (360 - angle) / 2);
        @SuppressWarnings("SuspiciousNameCombination")
        double layoutHeight = padding + (newWidth / 2.0) + ((newWidth - 2 * padding) / 2) * Math.sin(angleOffset);

        newHeight = (int) layoutHeight;


        //MUST CALL THIS
        setMeasuredDimension(newWidth, newHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // onDraw relies on the paints and bounds made in initGraph, so the view must get a
        // non-zero size before it is drawn.
        if ((h > 0) && (w > 0))
            initGraph(w, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With readOnly true, which is the default, touches are not consumed and pass to the
        // parent.
        if (readOnly)
            return false;

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchPoint = new PointF(event.getX(), event.getY());
            if (isInside(touchPoint))
                setValue((float) angleToValue(pointToAngle(touchPoint)));
            // DOWN is consumed even on a miss so MOVE and UP keep coming. MOVE reuses the point
            // created here.
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            touchPoint.x = event.getX();
            touchPoint.y = event.getY();
            return true;
        } else
            return (event.getAction() == MotionEvent.ACTION_UP);
    }

    /**
     * Sets calibration format used for ticks. See {@link DecimalFormat}  for details.
     *
     * @param customFormat The string format used to display the tick labels
     */
    public void setCalibrationFormat(String customFormat) {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.getDefault());
        symbols.setDecimalSeparator('.');
        tickFormat = new DecimalFormat(customFormat, symbols);
    }

    /**
     * Sets the big tick value
     *
     * @param value First level (highest) tick value
     */
    public void setTickBig(float value) {
        // Must stay non-zero, because tick angles and label steps divide by it.
        tickBig = value;
        dirty = true;
    }

    /**
     * Sets the small tick value
     *
     * @param value Second level (medium) tick value
     */
    public void setTickSmall(float value) {
        tickSmall = value;
        dirty = true;
    }

    /**
     * Sets the unit, to be displayed next to the value on the dial
     *
     * @param value Text to be displayed next to the value on the dial
     */
    public void setUnit(String value) {
        unit = value;
        dirty = true;
    }

    /**
     * Sets value displayed on the widget.
     *
     * @param value Value to be displayed
     */
    public void setValue(float value) {
        animating = false;
        // The same value returns before the animation times are reset.
        if (value == this.value)
            return;

        // Limit the value so that it won't go out of bounds
        if (value > max)
            value = max;
        // Values are clamped into [min, max], so drawNeedle's range check holds for values set
        // here.
        this.value = (value < min ? min : value);

        startTime = SystemClock.elapsedRealtime();
        // One-second window measured on the elapsed-realtime clock.
        endTime = startTime + 1000;
    }

    /**
     * Set the displayed value format. See {@link DecimalFormat}  for details.
     *
     * @param customFormat The string format used to display the value
     */
    public void setValueFormat(String customFormat) {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.getDefault());
        symbols.setDecimalSeparator('.');

        valueFormat = new DecimalFormat(customFormat, symbols);
    }

    /**
     * Coloured band of the scale in value units, clamped to [min, max] when drawn.
     */
    private class Segment {
        public float start, end;
        public int color;
    }

    private List<Segment> arcs = new ArrayList<Segment>();
}
