/*
 * Holds one chart point: its x and y values, an optional per-point color flagged by hasColor, a
 * label and an extra value. Points are ordered by x, which Series.sort relies on, and they can be
 * passed through a Parcel.
 */
package pl.dorbezo.android.chart.series;

import android.os.Parcel;
import android.os.Parcelable;

public class XY implements Comparable, Parcelable {

	public XY(Parcel in) {
	    readFromParcel(in);
	}

    public static final Parcelable.Creator<XY> CREATOR = new Parcelable.Creator<XY>() {

        @Override
        public XY createFromParcel(Parcel in) {
            return new XY(in);
        }

        @Override
        public XY[] newArray(int size) {
            return new XY[size];
        }
    };	
	
	
	public XY(double ax, double ay){
		this.xValue=ax;
		this.yValue=ay;
		this.hasColor=false;
	}
	
	public XY(double ax, double ay, int color){
		this.xValue=ax;
		this.yValue=ay;
		this.color=color;
		this.hasColor=true;
	}
	
    public int compareByX(XY another) {
    	return Double.compare(xValue, another.xValue);
    }	
	
	public double xValue;
	public double yValue;
	public int color;
	public boolean hasColor=false;
	public String label="";
	public double extra=Double.NaN;
	
	@Override
	public int compareTo(Object another) {
		// The argument is cast, so comparing with anything other than an XY throws
		// ClassCastException; Double.compare places NaN after every number.
		return compareByX((XY)another);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// readFromParcel reads the fields back in this same order, so the two methods must change
		// together; hasColor is written as a byte of 1 or 0.
		out.writeDouble(xValue);
		out.writeDouble(yValue);
		out.writeInt(color);
		out.writeByte((byte) (hasColor ? 1 : 0));
		out.writeString(label);
	}

	public void readFromParcel(Parcel in) {
		xValue=in.readDouble();
		yValue=in.readDouble();
		color=in.readInt();
		hasColor=in.readByte() == 1;
		label=in.readString();
    }	

	
}
