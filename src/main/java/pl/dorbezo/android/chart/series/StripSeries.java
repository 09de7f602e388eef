/*
 * Draws a row of horizontal strips in a fixed band from stripTop to stripTop plus stripHeight, one
 * strip between each pair of neighbouring points once they are sorted by x. A strip between two
 * points takes the series color when its left point's smoothed y is non-zero, and a masked variant
 * otherwise. extendStart and extendEnd add strips from the axis minimum to the first point and
 * from the last point to the axis maximum. All four bound getters return NaN.
 */
package pl.dorbezo.android.chart.series;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import pl.dorbezo.android.chart.axis.Axis;

public class StripSeries extends Series {

	    public int stripHeight=10;
	    public boolean extendEnd=false;
	    public boolean extendStart=false;
	    public int stripTop=0;
	           
	    public StripSeries(){
	    	paint.setAntiAlias(true);
	    	paint.setStrokeWidth(2);
	    	paint.setStyle(Paint.Style.FILL);
	    	paint.setColor(Color.RED);
	    	paint.setTextSize(20);
	    }
	    
		private Paint paint=new Paint();    		
		
	    private void drawStrip(Canvas canvas, float x1, float x2, boolean on){
	    	if (on)
	    		paint.setColor(this.color);
	    	else
	    		paint.setColor(this.color & 0x8ffffff);
	    	// Strips lying wholly left or right of the chart are dropped, and the rest have both
	    	// ends clamped to the chart edges.
	    	if (Math.min(x1, x2)<=this.chart.getChartRect().right && Math.max(x1, x2)>=this.chart.getChartRect().left){
		    	if (x1<this.chart.getChartRect().left) x1=this.chart.getChartRect().left;
		    	if (x1>this.chart.getChartRect().right) x1=this.chart.getChartRect().right;
		    	if (x2<this.chart.getChartRect().left) x2=this.chart.getChartRect().left;
		    	if (x2>this.chart.getChartRect().right) x2=this.chart.getChartRect().right;
		    	// 2 pixels are trimmed at the top and bottom, so a stripHeight of 10 gives a
		    	// 6-pixel strip.
		    	canvas.drawRect(new RectF(x1, 2+stripTop, x2, stripTop+this.stripHeight-2), paint);
	    	}
	    }
	    

	    
		@Override
		public void draw(Canvas canvas, boolean thumbnail) {			
			
	    	// Sorting reorders the stored points in place, which also changes what getPoint
	    	// returns afterwards.
	    	this.sort();
			Axis ha=chart.horizontalAxes.get(horizontalAxisIndex);
	    	
			// With fewer than two points nothing is drawn, even when extendStart or extendEnd is
			// set.
			if (this.getPointCount()>1){
				
				if (extendStart){
					drawStrip(canvas, ha.valueToPixel(ha.getMin()), ha.valueToPixel(getPoint(0).xValue), this.getSmoothedY(0)==0);
				}					
				
		    	for (int i=1; i<this.getPointCount(); i++){				
		    		drawStrip(canvas, ha.valueToPixel(getPoint(i-1).xValue), ha.valueToPixel(getPoint(i).xValue), this.getSmoothedY(i-1)!=0);				
		    	}
		    	
				if (extendEnd){
					drawStrip(canvas, ha.valueToPixel(getPoint(getPointCount()-1).xValue), ha.valueToPixel(ha.getMax()), this.getSmoothedY(getPointCount()-1)!=0);
				}					
			
			}
			
		}		
		
	    @Override
	    public double getMinY(){
	    	return Double.NaN;
	    }
	    
	    @Override
	    public double getMaxY(){
	    	return Double.NaN;
	    }
	    
	    @Override
	    public double getMinX(){
	    	return Double.NaN;
	    }
	    
	    @Override
	    public double getMaxX(){
	    	return Double.NaN;
	    }
	    

	
}
