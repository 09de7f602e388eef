/*
 * A parcelable reference line drawn at a fixed value on one chart axis, with its own style and
 * title. Axis.updateRange widens an axis's auto range to take in the value of each visible line on
 * that axis, and visible defaults to false.
 */
package pl.dorbezo.android.chart;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

public class VenChartLine implements Parcelable
{

	public boolean smooth = false;
	public boolean showPoints = true;
	
	public int color = Color.WHITE;
	public float strokeWidth = 2;
	
	public double value = 0.0d;
	/**
	 * For horizontal lines this indexes chart.verticalAxes, and for vertical lines
	 * chart.horizontalAxes, as updateRange looks it up. An index out of range throws there.
	 */
	public int axisIndex = 0;
	public boolean visible = false;
	public String title = "";
	
	public VenChartLine()
	{
	}
	
	public VenChartLine(double value, int color)
	{
		this.value = value;
		this.color = color;
	}
	

	
	  /**
	   * Reads the fields in exactly the order writeToParcel writes them. Booleans travel as one
	   * byte, and any nonzero byte reads as true.
	   */
	  protected VenChartLine(Parcel in) {
	        title = in.readString();	  
		  	smooth = in.readByte() != 0;
	        showPoints = in.readByte() != 0;
	        color = in.readInt();
	        strokeWidth = in.readFloat();
	        value = in.readDouble();
	        axisIndex = in.readInt();
	        visible = in.readByte() != 0;
	    }
	  
	@Override
	public int describeContents() {
		return 0;
	}
	
	
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeByte((byte)(smooth ? 1:0));
        dest.writeByte((byte)(showPoints ? 1:0));
        dest.writeInt(color);
        dest.writeFloat(strokeWidth);
        dest.writeDouble(value);
        dest.writeInt(axisIndex);
        dest.writeByte((byte)(visible ? 1:0));	
	}



	public static final Parcelable.Creator<VenChartLine> CREATOR = new Parcelable.Creator<VenChartLine>()
	         {
	              @Override
	              public VenChartLine createFromParcel(Parcel source) {
	                  return new VenChartLine(source);
	              }

	              @Override
	              public VenChartLine[] newArray(int size) {
	                  return new VenChartLine[size];
	              }
	         };
}
