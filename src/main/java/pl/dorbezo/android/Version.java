package pl.dorbezo.android;

import android.os.Parcel;
import android.os.Parcelable;

public class Version implements Parcelable, Comparable
{
	private int major = 0;
	private int minor = 0;
	private int build = 0;
	private int revision = 0;
	//====================================================
	public Version()
	{
	}
	//====================================================
	public Version(String ver)
	{
		// split takes a regex, so the dot is escaped. Only two, three or four parts are accepted;
		// any other count, e.g. "7" or "1.2.3.4.5", leaves all four parts at zero. A non-numeric
		// part makes Integer.parseInt throw NumberFormatException.
		String[] v = ver.split("\\.");
		if (v.length == 4)
		{
			// wersja A.B.C.D
			major = Integer.parseInt(v[0]);
			minor = Integer.parseInt(v[1]);
			build = Integer.parseInt(v[2]);
			revision = Integer.parseInt(v[3]);
		} else if (v.length == 3)
		{
			// wersja A.B.C
			major = Integer.parseInt(v[0]);
			minor = Integer.parseInt(v[1]);
			build = Integer.parseInt(v[2]);
			revision = 0;
		} else if (v.length == 2)
		{
			// wersja A.B
			major = Integer.parseInt(v[0]);
			minor = Integer.parseInt(v[1]);
			build = 0;
			revision = 0;
		}
	}
	//====================================================
	public static final Parcelable.Creator<Version> CREATOR = new Parcelable.Creator<Version>()
	         {
	              @Override
	              public Version createFromParcel(Parcel source) {
	            	  // Built empty and then filled by readFromParcel, which must read the ints in
	            	  // the order writeToParcel wrote them.
	            	  Version v = new Version();
	            	  v.readFromParcel(source);
	                  return v;
	              }

	              @Override
	              public Version[] newArray(int size) {
	                  return new Version[size];
	              }

	         };
	//====================================================
	public void readFromParcel(Parcel in) {
		// The order must mirror writeToParcel: major, minor, build, revision.
		major = in.readInt();
		minor = in.readInt();
		build = in.readInt();
		revision = in.readInt();
    }
	//====================================================
	public boolean isSameVersion(Version v)
	{
		return major == v.major && minor == v.minor && build == v.build && revision == v.revision;
	} 
	//====================================================
	public int compareVersion(Version v)
	{
		if (major > v.major)
			return 1;
		if (major < v.major)
			return -1;
		if (minor > v.minor)
			return 1;
		if (minor < v.minor)
			return -1;
		if (build > v.build)
			return 1;
		if (build < v.build)
			return -1;
		if (revision > v.revision)
			return 1;
		if (revision < v.revision)
			return -1;
			
		return 0;
	}
	//====================================================
	public int compareTo(Object arg0) 
	{
		// Any argument that is not a Version throws ClassCastException.
		Version v = (Version)arg0;
		return compareVersion(v);
	}
	//====================================================
	public int describeContents() 
	{
		return 0;
	}
	//====================================================
	public String toString()
	{
		return major + "." + minor + "." + build + "." + revision;
	}
	//====================================================
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(major);
		dest.writeInt(minor);
		dest.writeInt(build);
		dest.writeInt(revision);
	}
	//====================================================
	
}
