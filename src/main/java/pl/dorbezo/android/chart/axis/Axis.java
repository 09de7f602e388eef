package pl.dorbezo.android.chart.axis;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import pl.dorbezo.android.chart.VenChart;
import pl.dorbezo.android.chart.VenChartLine;
import pl.dorbezo.android.chart.series.Series;

/**
 * Maps between data values and pixels for one axis of a VenChart. The shown range comes from a
 * viewport, manual bounds, or the series and lines assigned to this axis.
 */
public abstract class Axis implements Parcelable
{
	public  enum ScaleMode
	{
		Auto,
		Manual,
		HalfAuto
	}
	
	public enum LabelPosition
	{
		Left,
		Right,
		LeftRight,
		Top,
		Bottom
	}
	/**
	 * Indicate, that axis is representing time
	 */
    public boolean timeAxis = false;
    /**
	 * Indicate, that the axis with its grid will be drawn
	 */
    public boolean visible = true;
    /**
     * Indicate, that zooming and panning by touch change this axis' range
     */
    public boolean enabled = true;
    /**
     * Is axis inverted
     */
    public boolean inverted = false;
    /**
     * Axis descritpion
     */
    public String title = "";
    /**
	 * The label color
	 */
	public int labelColor = 0xFF999999;

	protected int fallbackColor = 0;
	protected boolean useThemeColor = true;

	/**
	 * The time format (see Java SimleDateFormat) for this axis, only usefull when timeAxis = true
	 */
	public String timeFormat = "HH:mm";
	/**
	 * The unit of the data, the axis is showing
	 */
	public String unit = "";
	/**
	 * The minimum value for this axis (has nothing to do with the data-min)
	 */
	public double minValue = Double.NaN;
	public ScaleMode minMode = ScaleMode.Auto;
	
	/**
	 * The maximum value for this axis (has nothing to do with the data-max)
	 */
	public double maxValue = Double.NaN;
	public ScaleMode maxMode = ScaleMode.Auto;
	
	private double dataMin = Double.NaN;
	private double dataMax = Double.NaN;
	
	public LabelPosition labelPosition = LabelPosition.Bottom;
	/**
	 * How many tick to do on the axis (has not to be exact, calculated on base of data min/max)
	 */
	public double tickCount = 10;
	
	public Rect clipBounds;
	
	public int fixedTextSize = -1;
	
	
	
	
	

	/**
	 * The chart this axis belongs to.
	 */
	protected VenChart chart;

	/**
	 * The paint object, used for rendering the labels
	 */
	private Typeface typeface = null;
	protected Paint labelPaint = new Paint();

	/**
	 * The paint object, used for rendering the grid
	 */
	protected Paint gridPaint = new Paint();

	/**
	 * The paint object, used for rendering the axis
	 */
	protected Paint axisPaint = new Paint();

	/**
	 * The paint object, used for rendering the values
	 */
	protected Paint valuePaint = new Paint();

	/**
	 * The currently visible Min value. This is Double.NaN if no viewport is set
	 */
	protected double viewMin = Double.NaN;

	/**
	 * The currently visible Max value. This is Double.NaN if no viewport is set
	 */
	protected double viewMax = Double.NaN;
	/**
	 * The minimal value that the minMode = Auto defines
	 */
	protected double autoMin = Double.NaN;
	/**
	 * The maximal value that the maxMode = Auto defines
	 */
	protected double autoMax = Double.NaN;

	protected double paddingPercent = 0;

	/**
	 * Extra space added below the minimum and above the maximum
	 */
	protected double paddingMin = 0;
	protected double paddingMax = 0;
	
	/**
	 * The minimal range the axis spans
	 */
	protected double minRange = 0;

	/**
	 * A fixed label step; NaN lets the range decide
	 */
	protected double step = Double.NaN;

	private class Range
	{
		public double min;
		public double max;

		public Range(double min, double max)
		{
			this.min = min;
			this.max = max;
		}
	}

	private ArrayList<Range> viewHistory = new ArrayList<Range>();

	public Axis(VenChart chart)
	{
		this.chart = chart;
	}
	
	/**
	 * Returns the 'real' value, the pixel-coordinate is representing. When conerting a pixel to a value, getMin and getMax are used - you can override these methods to change the axis bounds. If the pixel is outside the chart-areas (showing data), Double.NaN is returned!
	 * 
	 * @param px
	 * @return
	 */
	public double pixelToValue(float px)
	{
		return pixelToValueIn(px, getMin(), getMax());
	}
	
	private double pixelToValueIn(float px, double min, double max)
	{
		float[] pixelRange = getPixelRange();

		// Pixels outside the chart area give NaN, never an extrapolated value.
		if (px < pixelRange[0] || px > pixelRange[1])
			return Double.NaN;

		// Horizontal axes grow left to right and vertical ones bottom to top, so the vertical
		// fraction is measured from pixelRange[1]. With pixels 100..300 and values 0..10, px 150
		// gives 2.5 horizontally and 7.5 vertically.
		double perc = this instanceof AxisHorizontal ? (px - pixelRange[0]) / (pixelRange[1] - pixelRange[0]) : (pixelRange[1] - px) / (pixelRange[1] - pixelRange[0]);
		
		return min + (perc * (max - min));
	}

	/**
	 * Returns the pixel-coordinate representing the given value. When converting a value to a pixel, getMin and getMax are used - you can override these methods to change the axis bounds.
	 * 
	 * @param val
	 * @return
	 */
	public float valueToPixel(double val)
	{
		return valueToPixelIn(val, getMin(), getMax());
	}
	
	private float valueToPixelIn(double val, double min, double max)
	{
		float[] pixelRange = getPixelRange();

		double totalValueDiff = max - min;
		if (totalValueDiff == 0)
			return (pixelRange[0] + pixelRange[1]) / 2;

		double perc = (val - min) / totalValueDiff;
		// Inverse of pixelToValueIn: the value 2.5 on 0..10 over pixels 100..300 lands at 150
		// horizontally and 250 vertically.
		return (float) (this instanceof AxisHorizontal ? pixelRange[0] + perc * (pixelRange[1] - pixelRange[0]) : pixelRange[1] - perc * (pixelRange[1] - pixelRange[0]));
	}

	
	/**
	 * Updates the Axis min/max and autoMin/autoMax-Value. If min/max is in 'auto-mode', autoMin/autoMax has to be updated on every bounds change
	 */
	public void updateRange()
	{
		// Start from NaN so that the first qualifying series value is taken as is. Hidden series,
		// series on another axis and those excluded by useInAutoMin or useInAutoMax are not
		// counted.
		autoMin = Double.NaN;
		autoMax = Double.NaN;
	
		// First Loop - search the whole range
		for (Series s : this.chart.series)
		{
			if (!s.selected)
				continue;
			
			// Axes are matched by identity with the entry at the series' axis index.
			if (this instanceof AxisHorizontal && chart.horizontalAxes.get(s.horizontalAxisIndex) == this)
			{
				if (s.useInAutoMin && !Double.isNaN(s.getMinX()))
					autoMin = Double.isNaN(autoMin) ? s.getMinX() : Math.min(autoMin, s.getMinX());

				if (s.useInAutoMax && !Double.isNaN(s.getMaxX()))
					autoMax = Double.isNaN(autoMax) ? s.getMaxX() : Math.max(autoMax, s.getMaxX());
			}
			if (this instanceof AxisVertical && chart.verticalAxes.get(s.verticalAxisIndex) == this)
			{
				if (s.useInAutoMin && !Double.isNaN(s.getMinY()))
					autoMin = Double.isNaN(autoMin) ? s.getMinY() : Math.min(autoMin, s.getMinY());

				if (s.useInAutoMax && !Double.isNaN(s.getMaxY()))
					autoMax = Double.isNaN(autoMax) ? s.getMaxY() : Math.max(autoMax, s.getMaxY());
			}
		}
		
		// Include the visible lines of this axis
		if (this instanceof AxisVertical)
		{
			for (VenChartLine line : chart.horizontalLines)
			{
				if (line.visible && chart.verticalAxes.get(line.axisIndex) == this)
				{
					if (Double.isNaN(autoMax) || line.value > autoMax)
						autoMax = line.value;
					if (Double.isNaN(autoMin) || line.value < autoMin)
						autoMin = line.value;
				}
			}
		}
		
		if (this instanceof AxisHorizontal)
		{
			for (VenChartLine line : chart.verticalLines)
			{
				if (line.visible && chart.horizontalAxes.get(line.axisIndex) == this)
				{
					if (Double.isNaN(autoMax) || line.value > autoMax)
						autoMax = line.value;
					if (Double.isNaN(autoMin) || line.value < autoMin)
						autoMin = line.value;
				}
			}
		}
		
		
		//uwzglednij padding
		double r1 = Math.abs(autoMax - autoMin) * paddingPercent * 0.01;
		double r2 = Math.abs(autoMax - autoMin) * paddingPercent * 0.01;
		// Percentage padding is taken from the span before any other widening. A span of 200 with
		// paddingPercent 5 moves each bound out by 10.
		autoMin -= r1;
		autoMax += r2;
		
		// Absolute padding is added after the percentage, so it does not scale with the data.
		autoMin -= paddingMin;
		autoMax += paddingMax;
		
		
		// If the span is still below minRange, each side grows by half the shortfall: 10..14 with
		// minRange 10 becomes 7..17.
		double diff = Math.max(0, minRange - (autoMax - autoMin));
		autoMin -= diff/2;
		autoMax += diff/2;
		
		// A single value gives a zero span. It is widened by 1 on each side, or by 1000 ms on a
		// time axis.
		if (Math.abs(autoMax - autoMin) == 0)
		{
			autoMin -= timeAxis ? 1000 : 1;
			autoMax += timeAxis ? 1000 : 1;
		}
	}

	/**
	 * Returns the minimal value of all data
	 */
	public double getDataMin()
	{
		return dataMin;
	}
	
	/**
	 * Returns the maximal value of all data
	 */
	public double getDataMax()
	{
		return dataMax;
	}
	
	/**
	 * Returns the Min-Value, the axis is showing
	 * 
	 * @return
	 */
	public double getMin()
	{
		if (!Double.isNaN(viewMin)) // There is a viewport manually set
			return viewMin;
		
		// Manual returns minValue as is, which is NaN unless it was set. HalfAuto only extends the
		// bound below the data. Math.min gives NaN if either value is NaN.
		if (minMode == ScaleMode.Manual)
			return minValue;
		else if (minMode == ScaleMode.HalfAuto)
			return Math.min(minValue, autoMin);

		return autoMin;
	}

	/**
	 * Returns the Max-Value, the axis is showing
	 * 
	 * @return
	 */
	public double getMax()
	{
		if (!Double.isNaN(viewMax)) // There is a viewport manually set
			return viewMax;

		// Mirror of getMin: HalfAuto keeps the larger of maxValue and autoMax.
		if (maxMode == ScaleMode.Manual)
			return maxValue;
		else if (maxMode == ScaleMode.HalfAuto)
			return Math.max(maxValue, autoMax);

		return autoMax;
	}

	/**
	 * Calculates the 'step' the axis labels should 'jump' for the given range (just call it with the count we wanna display on the axis: e.g. 10 or 3). Time axes use time steps, others numeric steps
	 * 
	 * @param count
	 * @return
	 */
	protected double calculateStep(double min, double max, double count)
	{
		// count is floored, so it has to be at least 1. The range 0..500 with count 10 gives a raw
		// step of 50, which niceStep keeps as 50.
		double c = Math.floor(count);
		if (!Double.isNaN(step))
			return step;
		if (timeAxis)
			return niceTimeStep(Math.abs(max - min) / c);

		return niceStep(Math.abs(max - min) / c);
	}

	/**
	 * Calculates the 'step' the axis labels should 'jump' for the currently shown range (just call it with the count we wanna display on the axis: e.g. 10 or 3)
	 * 
	 * @param count
	 * @return
	 */
	protected double calculateStepFor(double count)
	{
		return calculateStep(getMin(), getMax(), count);
	}

	/**
	 * Returns the Max-Value rounded up to a multiple of the given step
	 * 
	 * @param val the step
	 * @return
	 */
	protected double ceilToStep(double val)
	{
		if (timeAxis)
		{
			// getTimezoneOffset returns minutes west of UTC. Shifting by it rounds in local wall
			// time and then shifts back, so steps land on local clock boundaries, such as local
			// midnight for a one-day step.
			return val * Math.ceil((getMax() - (new Date((long) getMax()).getTimezoneOffset() * 60 * 1000)) / val) + (new Date((long) getMax()).getTimezoneOffset() * 60 * 1000);
		}

		// A max of 437 with step 50 gives 450.
		return val * Math.ceil(getMax() / val);
	}

	/**
	 * Returns the value the axis should start with: the Min-Value rounded down to a multiple of the given step
	 * 
	 * @param val the step
	 * @return
	 */
	protected double floorToStep(double val)
	{
		if (timeAxis)
		{
			return val * Math.floor((getMin() - (new Date((long) getMin()).getTimezoneOffset() * 60 * 1000)) / val) + (new Date((long) getMin()).getTimezoneOffset() * 60 * 1000);
		}

		// A min of -12 with step 5 gives -15, because Math.floor rounds negatives away from zero.
		return val * Math.floor(getMin() / val);
	}

	/**
	 * Draw the axis-lines, axis-labels and grid on the passed canvas
	 * 
	 * @param canvas
	 * @param clientRect
	 */
	public abstract void draw(Canvas canvas, Rect clientRect);

	/**
	 * Formats a date
	 * 
	 * @param val
	 * @return
	 */
	public String formatDate(double val, String format)
	{
		// val is epoch milliseconds. SimpleDateFormat uses the default locale and time zone.
		return new SimpleDateFormat(format).format(new Date((long) val));
	}

	/**
	 * Formats a date with the time format of this axis
	 * 
	 * @param val
	 * @return
	 */
	public String formatTime(double val)
	{
		return new SimpleDateFormat(timeFormat).format(new Date((long) val));
	}

	/**
	 * Formats a value to look nice - precision will depend on the stepSize passed (e.g. 0.7, 1.0, 3.6 with a stepSize of 0.1: 0.78292 => 0.78)
	 * 
	 * @param val
	 * @param stepSize
	 * @return
	 */
	protected String formatValue(double val, double stepSize)
	{
		DecimalFormat f;
		// The number of decimals follows the step: a step of 0.05 keeps two, and any step of 1 or
		// more keeps none. DecimalFormat uses the default locale's separators.
		if (stepSize < 0.0001)
		{
			f = new DecimalFormat("0.00000");
		} else if (stepSize < 0.001)
		{
			f = new DecimalFormat("0.0000");
		} else if (stepSize < 0.01)
		{
			f = new DecimalFormat("0.000");
		} else if (stepSize < 0.1)
		{
			f = new DecimalFormat("0.00");
		} else if (stepSize < 1)
		{
			f = new DecimalFormat("0.0");
		} else
		{
			f = new DecimalFormat("0");
		}

		return f.format(val);
	}

	/**
	 * Returns the best number for the step (e.g. if a value goes from 0 to 500, the step has to be 10 or 20 or so - call it with the interested stepSize)
	 * 
	 * @param val
	 * @return
	 */
	private double niceStep(double val)
	{
		// exp is clamped at -1, so very small steps fall to the 0.1 and 0.01 factors, and the
		// smallest result is 0.001. For example, 0.003 gives f = 0.03, rounded to 0.1, for a
		// result of 0.01.
		int exp = (int) Math.floor(Math.log10(val));

		if (exp < -1)
			exp = -1;

		double f = val * Math.pow(10, -exp);

		// The leading factor is rounded up to 1, 2, 5 or 10 times its power of ten, so 37 gives 50
		// and 120 gives 200.
		if (f > 5)
			f = 10;
		else if (f > 2)
			f = 5;
		else if (f > 1)
			f = 2;
		else if (f > 0.5)
			f = 1;
		else if (f > 0.1)
			f = 0.5;
		else if (f > 0.01)
			f = 0.1;
		else
			f = 0.01;

		return f * Math.pow(10, exp);
	}

	/**
	 * Returns the 'nice' timespan in milliseconds, we should use for the axis' step (e.g. 10s, 15s, 1 min)
	 * 
	 * @param val
	 * @return
	 */
	private double niceTimeStep(double val)
	{
		long[] steps = new long[] { 1, 2, 5, 10, 15, 20, 30, 60 };
		long[] hourSteps = new long[] { 1, 2, 4, 6, 8, 12, 24 };

		for (int i = 0; i < steps.length; i++)
		{
			// Candidates run through seconds, then minutes, then hours, and the first one at least
			// val wins. So 90 s becomes 2 minutes.
			if (val <= steps[i] * 1000)
				return steps[i] * 1000;
		}

		for (int i = 0; i < steps.length; i++)
		{
			if (val <= steps[i] * 60 * 1000)
				return steps[i] * 60 * 1000;
		}

		for (int i = 0; i < hourSteps.length; i++)
		{
			if (val <= hourSteps[i] * 60 * 60 * 1000)
				return hourSteps[i] * 60 * 60 * 1000;
		}

		for (int i = 0; i < 365; i++)
		{
			// Whole days up to 364. The long literal keeps i days in milliseconds from overflowing
			// int. Anything longer falls back to 30 days.
			double d = i * 24L * 60 * 60 * 1000;
			if (val <= d)
				return d;
		}

		return 30L * 24 * 60 * 60 * 1000; // fallback of 30 days
	}

	/**
	 * Initializes all the paints and colors
	 */
	protected void initPaints()
	{
		// Values:
		valuePaint.setStrokeWidth(0);
		valuePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		valuePaint.setTextSize(chart.style.valueTextSize);
		valuePaint.setColor(labelColor);
		valuePaint.setAntiAlias(true);

		// Labels:
		labelPaint.setStrokeWidth(0);
		labelPaint.setStyle(Paint.Style.FILL);
		labelPaint.setTextSize(chart.style.labelTextSize);
		// Labels use the theme text color unless useThemeColor is cleared. Values use labelColor.
		labelPaint.setColor(useThemeColor?chart.style.textColor:fallbackColor);
		labelPaint.setAntiAlias(true);
		if(typeface!=null)
			labelPaint.setTypeface(typeface);
		// The theme typeface is applied after the axis one and wins when both are set. Likewise, a
		// fixedTextSize above 0 replaces the theme label size.
		if(chart.style.typeface!=null)
			labelPaint.setTypeface(chart.style.typeface);
		
		if(fixedTextSize>0)
			labelPaint.setTextSize(fixedTextSize);

		// Grid:
		gridPaint.setPathEffect(new DashPathEffect(new float[] { 5.0f, 2.0f }, 1.0f));
		gridPaint.setStrokeWidth(0);
		gridPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		gridPaint.setColor(chart.style.gridColor);
		gridPaint.setAntiAlias(false);

		// Border:
		axisPaint.setStrokeWidth(1);
		axisPaint.setStyle(Paint.Style.STROKE);
		axisPaint.setColor(chart.style.axisLineColor);
		axisPaint.setAntiAlias(false);
	}

	public boolean isViewportSet()
	{
		// True when either bound is set. getMin and getMax each use their own bound independently.
		return !Double.isNaN(viewMin) || !Double.isNaN(viewMax);
	}

	/**
	 * Sets the viewport, remembering the previous one. This is not invalidating the chart, you have to manually take care of this!
	 */
	public void setViewport(double min, double max)
	{
		if (!enabled)
			return;
		// Only a viewport with both bounds set is pushed onto the history.
		if (!Double.isNaN(viewMin) && !Double.isNaN(viewMax)) // Remember the previous viewport
			viewHistory.add(new Range(viewMin, viewMax));

		viewMin = min;
		viewMax = max;
	}

	/**
	 * Restores the previous viewport, or clears the viewport and its history when reset is set or there is no history
	 */
	public void restoreViewport(boolean reset)
	{
		// Pops the latest saved viewport. With reset, or with an empty history, it returns to the
		// unzoomed range and drops all history.
		if (viewHistory.size() > 0 && !reset)
		{
			viewMin = viewHistory.get(viewHistory.size() - 1).min;
			viewMax = viewHistory.get(viewHistory.size() - 1).max;

			viewHistory.remove(viewHistory.size() - 1);
		} else
		{
			viewHistory.clear();

			viewMin = Double.NaN;
			viewMax = Double.NaN;
		}
	}

	/**
	 * Sets view min and max, limited to the range of autoMin and autoMax
	 * 
	 * @param min
	 * @param max
	 */
	public void clampViewport(double min, double max)
	{
		if (!enabled)
			return;
		// min and max are the new bounds, and each is limited only on its outer side. With
		// autoMin 0, autoMax 100 and (-20, 50), the view becomes 0..50. No history entry is
		// recorded.
		double x1 = min < autoMin ? autoMin : min;
		double x2 = max > autoMax ? autoMax : max;

		viewMin = x1;
		viewMax = x2;
	}

	public void setStep(double step)
	{
		this.step = step;
	}

	/**
	 * Sets the padding percent
	 */
	public void setPaddingPercent(double value)
	{
		paddingPercent = value;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	// -------------------------------------------------------------------------------------------
	// ---------------------------OTHER -----------------------------------
	// ----------------------------------------------------------------------------------------------

	public abstract float layoutOffset(float offset);

	protected abstract float[] getPixelRange();

	public void readFromParcel(Parcel in)
	{

	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) 
	{
		// Axis writes only a subclass tag: 0 for horizontal, 1 for vertical.
		dest.writeInt(this instanceof AxisHorizontal?0:1);
	}
	
	
	 public static final Parcelable.Creator<Axis> CREATOR = new Parcelable.Creator<Axis>()
     {
          public Axis createFromParcel(Parcel source) 
          {
        	  Axis a = null;
        	  // Restored axes are created with a null chart.
        	  switch(source.readInt())
        	  {
        	  case 0:
        		  a = new AxisHorizontal(null);break;
        	  case 1:
        		  a = new AxisVertical(null);break;
        	  }
        	  a.readFromParcel(source);
              return a;
          }

          public Axis[] newArray(int size) {
              return new Axis[size];
          }
     };
}
