package pl.dorbezo.android.chart;

import android.content.Context;
import android.graphics.Typeface;

import pl.dorbezo.android.res.ResourceIds;

/**
 * Holder of public styling fields. Sizes are read from resources at construction, and colors are
 * ARGB constants.
 */
public class ChartTheme 
{
	public enum ShapeType
	{
		None,
		LinearVetical,
		Circle
	}


	/**
	 * Padding of chart
	 */
	public int padding = 0;
	/**
	 * Axis color
	 */
	public int axisColor = 0xFF393939;
	/**
	 * Type of fill shape
	 */
	public ShapeType shape = ShapeType.None;
	/**
	 * Background color
	 */
	public int backgroundColor = 0xFF393939;
	/**
	 * Left inner margin
	 */
	public int marginLeft = 0;
	/**
	 * Top inner margin
	 */
	public int marginTop = 0;
	/**
	 * Right inner margin
	 */
	public int marginRight = 0;
	/**
	 * Color of axis label text
	 */
	public int textColor = 0xFFFFFFFF;
	/**
	 * Label text font size
	 */
	public float labelTextSize;

	/**
	 * type of typeface
	 */
	public Typeface typeface = null;
	
	/**
	 * Value text font size
	 */
	public float valueTextSize;
	
	/**
	 * X,Y axis line color
	 */
	public int axisLineColor = 0xFFFFFFFF;

	/**
	 * Grid line color
	 */
	public int gridColor = 0x60999999;
	/**
	 * Title text font size
	 */
	public float titleTextSize;
	/**
	 * Is chart have animated series
	 */
	public boolean animated = false;
	/**
	 * Show or hide legend
	 */
	public boolean showLegend = true;
	/**
	 * Type of title typeface
	 */
	public Typeface titleTypeface = null;
	/**
	 * Tooltip background color
	 */
	public int tooltipColor = 0xFF2A2A2A;
	/**
	 * Horizontal offset
	 */
	public float offsetX;
	/**
	 * Vertical offset
	 */
	public float offsetY;
	
	
	public ChartTheme(Context context)
	{
		// The int cast truncates the three text sizes to whole pixels, while offsetX and offsetY
		// keep the fraction. A dimension of 14.7 px gives 14 and 14.7.
		labelTextSize =(int)context.getResources().getDimension(ResourceIds.Dimen.ChartDefaultTextSize);
		valueTextSize = (int)context.getResources().getDimension(ResourceIds.Dimen.ChartDefaultTextSize);
		titleTextSize = (int)context.getResources().getDimension(ResourceIds.Dimen.ChartDefaultTextSize);
		offsetX = context.getResources().getDimension(ResourceIds.Dimen.ChartDefaultTextSize);
		offsetY = context.getResources().getDimension(ResourceIds.Dimen.ChartDefaultTextSize);
	}
	
	/**
	 * Equivalent to calling the constructor.
	 */
	public static ChartTheme create(Context context)
	{
		return new ChartTheme(context);
	}
}
