/*
 * Draws a horizontal chart axis: a vertical grid line and a centred label at each step value
 * strictly inside the axis range, then the baseline and an optional centred title. layoutOffset
 * reports how much height the labels and title need. draw places them at matching heights below
 * clipBounds.bottom. On time axes a second label row shows the value formatted with unit, printed
 * only when it differs from the previous tick's text.
 */
package pl.dorbezo.android.chart.axis;

import android.graphics.Canvas;
import android.graphics.Rect;

import java.util.Date;

import pl.dorbezo.android.chart.VenChart;

public class AxisHorizontal extends Axis {

	public AxisHorizontal(VenChart c) {
		super(c);
	}
	
	public AxisHorizontal(VenChart c, boolean ta, String tit, Axis.LabelPosition lp) {
		super(c);
		
		timeAxis=ta;
		title=tit;
		labelPosition=lp;
		
	}

	@Override
	public float layoutOffset(float currentOffset) {
		if (visible==true){
			initPaints();
			// One label row takes the text size plus 2 pixels, and a non-empty unit adds a second
			// row, e.g. text size 12 gives 14, or 28 with a unit.
			int mult=1;
			if (!this.unit.equals("")) mult=2;
			if ((this.title!=null)&&(!this.title.equals(""))&&inverted==true) 
				return mult*(labelPaint.getTextSize()+2) + valuePaint.getTextSize()*1.3f;
			return mult*(labelPaint.getTextSize()+2);		
		}
		else return 0;
	}
	
	@Override
	public void draw(Canvas canvas, Rect chartRect) { 

		if (visible==false) return;
		
		initPaints();
				
		float left=chartRect.left;
		String unitLast="";
		String val="";
		
		double wi=chartRect.width(); 		

		Date dt=new Date();
		
		// Label width is measured on the current time formatted with both patterns, taking the
		// wider, so the step leaves room for the longest label.
		double labelWidth= Math.max(labelPaint.measureText(formatDate( dt.getTime(),timeFormat)), labelPaint.measureText(formatDate( dt.getTime(),unit))); 
		double px=wi/(labelWidth+this.tickCount);
		double st=calculateStepFor(px);
		double floor=floorToStep(st);
		double ceil=ceilToStep(st);
		
		for (double i=floor; i <= ceil+st; i+=st){
			
			// Values equal to the axis min or max are skipped, so no grid line or label lands on
			// the chart edges.
			if (i<=getMin()) continue;
			if (i>=getMax()) continue;
            
			left = valueToPixel(i);

			canvas.drawLine(left, chartRect.top + 1,  left, chartRect.bottom+2, gridPaint);
			
			if (timeAxis==true) {
				val=formatDate((long)i,timeFormat);
				canvas.drawText(val, left - labelPaint.measureText(val)/2, clipBounds.bottom+labelPaint.getTextSize(), labelPaint);
				if (!this.unit.equals("")){
					String unit=formatDate((long)i,this.unit);
					// unitLast carries the previous tick's unit text, so a unit label is printed
					// only where it changes rather than under every tick.
					if (!unit.equals(unitLast))
						canvas.drawText(unit, left - labelPaint.measureText(unit)/2, clipBounds.bottom+labelPaint.getTextSize()+labelPaint.getTextSize(), labelPaint);
					unitLast=unit;
				}
			}			
			else {
				String num=formatValue(i, st);
				canvas.drawText(num, left - labelPaint.measureText(num)/2, clipBounds.bottom+labelPaint.getTextSize(), labelPaint);
			}
		}
		
		canvas.drawLine(chartRect.left, clipBounds.bottom, chartRect.right, clipBounds.bottom, axisPaint);
		
		if ((this.title!=null)&&(!this.title.equals(""))&&inverted==true) 
			canvas.drawText(title, chartRect.left+ chartRect.width()/2 - valuePaint.measureText(title)/2,
					clipBounds.bottom + (this.unit.equals("") ? 1 : 2) * labelPaint.getTextSize() + valuePaint.getTextSize() , valuePaint);
	 }

	@Override
	protected float[] getPixelRange() {
		return new float[] { (float)Math.min(chart.getChartRect().left, chart.getChartRect().right),  (float)Math.max(chart.getChartRect().left, chart.getChartRect().right)};
	}

}
