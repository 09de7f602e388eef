package pl.dorbezo.android.chart.series;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import pl.dorbezo.android.chart.axis.Axis;

/**
 * Line series: joins its points in x order, optionally fills the area down to the baseline.
 */
public class DataSeries extends Series {

	public static final int DRAW_LINES = 0;
	public static final int DRAW_STEPS = 1;

	public float lineWidth = 2;
	public int fillColor = Color.TRANSPARENT;
	public String unit = "";
	/**
	 * Points further apart in x than this are not joined. NaN joins all points.
	 */
	public double maxGap = Double.NaN;
	public boolean baselineEnabled = false;
	public double baseline = 0;
	/**
	 * When enabled, a thin line in the series colour marks this value.
	 */
	public boolean thresholdEnabled = false;
	public double threshold = 0;

	private int drawMode = DRAW_LINES;
	private Paint paint = new Paint();

	public DataSeries() {
		paint.setAntiAlias(true);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
	}

	public void setDrawMode(int mode) {
		drawMode = mode;
	}

	@Override
	public void draw(Canvas canvas, boolean thumbnail) {
		this.sort();
		Axis ha = chart.horizontalAxes.get(horizontalAxisIndex);
		Axis va = chart.verticalAxes.get(verticalAxisIndex);
		float bottom = baselineEnabled ? va.valueToPixel(baseline) : chart.getChartRect().bottom;

		if (thresholdEnabled) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(1);
			paint.setColor(color);
			float y = va.valueToPixel(threshold);
			canvas.drawLine(chart.getChartRect().left, y, chart.getChartRect().right, y, paint);
		}

		int start = 0;
		for (int i = 1; i <= getPointCount(); i++) {
			// A gap wider than maxGap, or the end, closes the current run of joined points.
			if (i == getPointCount() || (!Double.isNaN(maxGap) && getPoint(i).xValue - getPoint(i - 1).xValue > maxGap)) {
				drawRun(canvas, ha, va, start, i, bottom);
				start = i;
			}
		}
	}

	private void drawRun(Canvas canvas, Axis ha, Axis va, int from, int to, float bottom) {
		Path line = new Path();
		float x = 0, y = 0;
		for (int i = from; i < to; i++) {
			float nx = ha.valueToPixel(getPoint(i).xValue);
			float ny = va.valueToPixel(getSmoothedY(i));
			if (i == from)
				line.moveTo(nx, ny);
			else {
				if (drawMode == DRAW_STEPS)
					line.lineTo(nx, y);
				line.lineTo(nx, ny);
			}
			x = nx;
			y = ny;
		}

		if (Color.alpha(fillColor) != 0 && to - from > 1) {
			Path area = new Path(line);
			area.lineTo(x, bottom);
			area.lineTo(ha.valueToPixel(getPoint(from).xValue), bottom);
			area.close();
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(fillColor);
			canvas.drawPath(area, paint);
		}

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(lineWidth);
		paint.setColor(color);
		canvas.drawPath(line, paint);

		// Points that carry their own colour are marked in it over the line.
		paint.setStyle(Paint.Style.FILL);
		for (int i = from; i < to; i++) {
			if (getPoint(i).hasColor) {
				paint.setColor(getPoint(i).color);
				canvas.drawCircle(ha.valueToPixel(getPoint(i).xValue), va.valueToPixel(getSmoothedY(i)), lineWidth, paint);
			}
		}
	}
}
