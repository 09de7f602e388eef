/*
 * Draws each point as a vertical bar centred on its x pixel, running from its smoothed y value
 * down to the chart bottom, or to baseValue when that is set. Thumbnails get flat rectangles.
 * Otherwise fancy mode paints a shaded cylinder with elliptical bottom and top caps, and plain
 * mode fills the bar and can overlay a faint bar from secondValue to the point's y. Bars starting
 * within gap pixels of the previous drawn bar are skipped, and optional value labels sit above
 * each drawn bar.
 */
package pl.dorbezo.android.chart.series;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;

import java.text.DecimalFormat;

public class BarSeries extends Series {
	
	private int labelColor = Color.WHITE;
	private DecimalFormat valueFormat = new DecimalFormat("0.#");
	private float textSize = 14;
	private Typeface typeface = Typeface.DEFAULT;

	public int barWidth=16;
	public int gap=10;
	public boolean avoidOverlap=true;
	public boolean fancy=true;
	/**
	 * NaN makes bars stand on the chart bottom; otherwise they run between the point and this
	 * value's pixel.
	 */
	public double baseValue=Double.NaN;
	public double secondValue=Double.NaN;
	
	/**
	 * Number of pixels a bar is raised when its top falls exactly on its baseline, so zero-height
	 * bars stay visible.
	 */
	public int minHeight=5;
	
    private void drawBars(Canvas canvas, boolean thumbnail){
    	
        Paint pgs = new Paint();    
        pgs.setAntiAlias(true);
        pgs.setStrokeWidth(0);
        pgs.setStyle(Paint.Style.FILL);
        pgs.setColor(Color.BLACK);    
        BlurMaskFilter bmf = new BlurMaskFilter(3, BlurMaskFilter.Blur.NORMAL);
        pgs.setMaskFilter(bmf);         
              
		Paint textPaint = new Paint();            
		textPaint.setColor(labelColor);
		textPaint.setStrokeWidth(0);
		textPaint.setAntiAlias(true);
		textPaint.setStyle(Paint.Style.FILL);		
		textPaint.setTextSize(textSize);
		textPaint.setTypeface(typeface);		
		
		Paint paint = new Paint();    		
		paint.setColor(color);
		paint.setStrokeWidth(0);
		paint.setAntiAlias(true);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);    
		
		Paint secondPaint = new Paint();    		
		// Keeps the series RGB but replaces its alpha with a low one, so the second bar shows as a
		// faint overlay.
		secondPaint.setColor((color & 0x00ffffff)|0x10000000);
		secondPaint.setStrokeWidth(0);
		secondPaint.setAntiAlias(true);
		secondPaint.setStrokeJoin(Paint.Join.ROUND);
		secondPaint.setStrokeCap(Paint.Cap.ROUND);
		secondPaint.setStyle(Paint.Style.FILL_AND_STROKE);    

		Paint thumbnailPaint = new Paint();    		
		thumbnailPaint.setColor(color);    		

		Rect bck=chart.getChartRect();
		
		Rect rectBar=null;
		int labelOffset=-1;    	
		int w;
		// With barWidth at 0 or below the bars share the chart width: e.g. 300 pixels and 10
		// points give 28-pixel bars.
		if (this.barWidth>0) w=this.barWidth;
		else w=(chart.getChartRect().width()/this.getPointCount())-2;

		for (int i=0; i<this.getPointCount(); i++){
			float x=chart.horizontalAxes.get(horizontalAxisIndex).valueToPixel(this.getPoint(i).xValue);
			float y=chart.verticalAxes.get(this.verticalAxisIndex).valueToPixel(this.getSmoothedY(i));
			// Bars more than one bar width outside the chart horizontally are not drawn at all.
			if (x<bck.left-w) continue;
			if (x>bck.right+w) continue;
			if (Double.isNaN(baseValue)){
				if ((int)y==bck.bottom)
					y=y-minHeight;
				rectBar=new Rect((int)x-w/2, (int)y, (int)x+w/2, bck.bottom);
			}
			else {
				if ((int)y==(int)chart.verticalAxes.get(verticalAxisIndex).valueToPixel(baseValue))
					y=y-minHeight;
				rectBar=new Rect((int)x-w/2, (int)y, (int)x+w/2,(int)chart.verticalAxes.get(verticalAxisIndex).valueToPixel(baseValue));
			}
			
			// labelOffset holds the right edge of the last drawn bar: with gap 10 and a previous
			// right edge of 100, a bar whose left edge is 110 or less is skipped.
			if ((avoidOverlap==true)&&(gap+labelOffset>=rectBar.left)) continue; 
			
			if (thumbnail==true){
				canvas.drawRect(rectBar,thumbnailPaint);
			}
			else {
				if (fancy){
					int invert=color;
					if (this.getPoint(i).hasColor)
						invert=this.getPoint(i).color;    
					paint.setShader(null);
					paint.setColor(invert);    	
		
					// The bottom ellipse is w/3 tall and centred on the bar's base, giving the
					// cylinder its rounded foot.
					canvas.drawOval(new RectF(rectBar.left, rectBar.bottom - w/6, rectBar.right, rectBar.bottom + w/6),paint);
			
					// darker shade for the gradient start
					float[] darkHsv = { 0, 0, 0 };
					Color.colorToHSV(invert, darkHsv);        
					// Brightness is cut to a fifth for the dark edge tone; saturation is cut to
					// 80% below for the light tone used in the centre and the top cap.
					darkHsv[2]=darkHsv[2]*0.2f;    	
					int dark = Color.HSVToColor(darkHsv);  		
					
					// less saturated shade for the gradient end and the top cap
					float[] lightHsv = { 0, 0, 0 };
					Color.colorToHSV(invert, lightHsv);        
					lightHsv[1]=lightHsv[1]*0.8f;    	
					int light = Color.HSVToColor(lightHsv);  			
					
					
					// The gradient runs from the left edge to the centre and mirrors, so both
					// edges are dark and the middle is light.
					LinearGradient gradient =	new LinearGradient(rectBar.left, rectBar.top, rectBar.centerX(), rectBar.top, dark, light, Shader.TileMode.MIRROR);	
	
					paint.setShader(gradient); 
					
					canvas.drawRect(rectBar, paint);
					paint.setShader(null);
					paint.setColor(light);
					canvas.drawOval(new RectF(rectBar.left, rectBar.top - w/6, rectBar.right, rectBar.top + w/6),paint);
				}
				else {
					canvas.drawRect(rectBar,paint);
					if (!Double.isNaN(secondValue)){
						rectBar=new Rect((int)x-w/2, (int)chart.verticalAxes.get(verticalAxisIndex).valueToPixel(secondValue), (int)x+w/2,(int)y);			
						canvas.drawRect(rectBar,secondPaint);
					}			
				}
			}			
			
			// Recorded after drawing for the overlap check; swapping rectBar for the second bar
			// keeps the same left and right edges.
			labelOffset=rectBar.right;
			
			if (showLabels==true){
				String label=valueFormat.format(this.getSmoothedY(i));
				canvas.drawText(label, (rectBar.centerX() - textPaint.measureText(label)/2), rectBar.top - 10, textPaint);
			}
			
		}			
    }


	
	public boolean showLabels=false;

	@Override
	public void draw(Canvas canvas, boolean thumbnail) {
		drawBars(canvas, thumbnail);		
	}	
	
}
