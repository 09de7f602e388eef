package pl.dorbezo.android.chart.series;

import android.graphics.Canvas;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Collections;

import pl.dorbezo.android.chart.VenChart;

/// <summary>
/// Series class. Holds points and color of any kind of series.
/// </summary>
public abstract class Series {

	public Series(){

	}
	
	protected VenChart chart=null;
	
	private double minX=Double.NaN;
	private double maxX=Double.NaN;
	private double minY=Double.NaN;
	private double maxY=Double.NaN;
	
	public double getMinY(){
		return minY;
	}
	public double getMaxY(){
		return maxY;
	}
	
	public double getMinX(){
		return minX;
	}
	public double getMaxX(){
		return maxX;
	}
	
	public String getLabel(){
		if (this.subName.equals("")) return this.title;
		return	this.title+" " + this.subName;		
	}

	private void insertPoint(double pxValue, double pyValue, boolean pUseColor, int pColor, String lbl, boolean skipMin, boolean skipMax){
		
		if (Double.isNaN(pyValue)) return;
		
		if (points.size()==0) {
			minX=pxValue;
			maxX=pxValue;
			if (!Double.isNaN(pyValue)){			
				if (skipMin==false) minY=pyValue;
				if (skipMax==false) maxY=pyValue;
			}
		}
		else {
			maxX=Math.max(maxX, pxValue);
			minX=Math.min(minX, pxValue);		
			if (!Double.isNaN(pyValue)){			
				if (skipMax==false) maxY=Math.max(maxY, pyValue);
				if (skipMin==false) minY=Math.min(minY, pyValue);
			}
		}
		XY pt=null;
		if (pUseColor==true) 
			pt=new XY(pxValue, pyValue, pColor);
		else
			pt=new XY(pxValue, pyValue);
		pt.label=lbl;
		points.add(pt);
		
	}
	
	/// <summary>
	/// Finds point nearest to x
	/// </summary>
	public XY findNearest(double x){
		double minDist=Double.MAX_VALUE;
		int index=-1;
		for (int i=0; i<points.size(); i++){
			if (Math.abs(points.get(i).xValue-x)<minDist) {
				minDist=Math.abs(points.get(i).xValue-x);
				index=i;
			}
		}
		if (index>=0) return points.get(index);
		return null;						
	}
	
	/// <summary>
	/// Add a point to the specified Series. Point can consist two (x and y) or three (x, y and color) values.
	/// </summary>
	/// <param name="pxValue">x value</param>
	/// <param name="pyValue">y value</param>
	public void addPoint(double pxValue, double pyValue){
		insertPoint(pxValue, pyValue, false, 0, "", false, false);
	}
	
	public void addPoint(double pxValue, double pyValue, int pColor){
		insertPoint(pxValue, pyValue, true, pColor, "", false, false);
	}

	/// <summary>
	/// If larger than 1, enables smoothing. Smoothing is done with weighted help of neighbouring points
	/// </summary>
	public void setSmoothing(int i){
		if (i<0) i=0;
		if (i>50) i=50;
		smoothWindow=i;
	};

	/// <summary>
	/// Add a point to the specified Series. Point consists two values, x should be a long number representing time.
	/// </summary>
	/// <param name="pxValue">x value</param>
	/// <param name="pyValue">y value</param>
	public void addPoint(long pxValue, double pyValue){
		insertPoint(pxValue, pyValue, false, 0, "", false, false);
	}
	
	/// <summary>
	/// Draw series on canvas.
	/// </summary>
	/// <param name="canvas">Canvas to draw on</param>
	public abstract void draw(Canvas canvas, boolean thumbnail);
	
	/// <summary>
	/// Free object to be used by some other class.
	/// </summary>
	private Object tag=null;

	/// <summary>
	/// Free object to be used by some other class.
	/// </summary>	
	public void setTag(Object t){
		tag=t;
	}	
	
	/// <summary>
	/// Returns tag.
	/// </summary>	
	public Object getTag(){
		return tag;
	}
	
	//Attaches this series to selected chart.
	public void prepare(VenChart chart) {
		this.chart=chart;
	}
	
	public XY getPoint(int i){
		return points.get(i);
	}
	
	
	private ArrayList<XY> points=new ArrayList<XY>();
	
	public boolean selected=true;
	public boolean enabled=true;
	public String title="";
	public String subName="";
	public int color=0xFFFFFFFF;
	public boolean showInLegend=true;
	
	public RectF labelRect=new RectF();
	
	public boolean active=true;
	
	public double smoothRange=0;
	
	//recalculate bounds after removing
	private void recalcBounds() {
		if (points.size()>0){
			minX=points.get(0).xValue;
			maxX=points.get(0).xValue;
			minY=points.get(0).yValue;
			maxY=points.get(0).yValue;
			for (int i=0; i<points.size(); i++){
				minX=Math.min(minX, points.get(i).xValue);
				maxX=Math.max(maxX, points.get(i).xValue);
				minY=Math.min(minY, points.get(i).yValue);
				maxY=Math.max(maxY, points.get(i).yValue);
			}
		}
		else {
			minX=Double.NaN;
			maxX=Double.NaN;
			minY=Double.NaN;
			maxY=Double.NaN;
		}
	}
	
	public void removeUpTo(double x){
		for (int i=points.size()-1; i>=0; i--){
			if (points.get(i).xValue<=x) {
				points.remove(i);
			}
		}
		recalcBounds();
	}

	public double getSmoothedY(int i){
			
		if (smoothWindow>1){
	
			double w=0;
			double v=0;
			double range=points.get(i).xValue;

			for (int k=-smoothWindow; k<=smoothWindow; k++){
				int weight=smoothWindow-Math.abs(k);
				int id=i+k;
				if (id<0) continue;
				if (id>=points.size()) continue;
				if (smoothRange>0){
					if (Math.abs(range-points.get(id).xValue)>=smoothRange) continue;
				}
				double val=points.get(id).yValue;
				v+=val*weight;
				w+=weight;			
			}
			if (w>0) {
				return v/w;			
			}
		}
		return points.get(i).yValue;
	}
	
	
	public void clear(){
		minX=Double.NaN;
		maxX=Double.NaN;
		minY=Double.NaN;
		maxY=Double.NaN;    	
	
		points.clear();
	}

	public int getPointCount(){
		return points.size();
	}
    
    public void sort(){
    	Collections.sort(points);
    }

	public boolean useInAutoMin=true;
	public boolean useInAutoMax=true;

	public int horizontalAxisIndex=0;
	public int verticalAxisIndex=0;

    private int smoothWindow=1;
    
    private double weight=.9;
	
}
