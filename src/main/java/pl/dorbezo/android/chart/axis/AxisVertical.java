/*
 * Draws a vertical axis with horizontal grid lines and numeric labels on the left, right or both
 * sides of the chart, and reserves width for them. layoutOffset measures the widest label over the
 * axis range and keeps it in labelWidth. draw picks its step the same way but from the drawing
 * height. getPixelRange maps values onto either the chart rectangle shrunk by paddingTop and
 * paddingBottom or a fixedHeight band starting at originOffset.
 */
package pl.dorbezo.android.chart.axis;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Rect;
import android.graphics.Shader;

import pl.dorbezo.android.chart.VenChart;

public class AxisVertical extends Axis {

	public AxisVertical(VenChart c) {
		super(c);
	}

	public AxisVertical(VenChart c, boolean ta, String tit, Axis.LabelPosition lp) {
		super(c);
		
		timeAxis=ta;
		title=tit;
		labelPosition=lp;
		
	}

	public boolean useGradient=false;
	public int paddingTop=0;
	public int paddingBottom=0;
	/**
	 * Reset at the start of every layoutOffset call and rebuilt from the labels, so no width from
	 * an earlier range is kept.
	 */
	private float labelWidth=0;
	public int tickOffset=0;
	public int fixedHeight=0;
	public int originOffset=0;
	
	@Override
	public float layoutOffset(float currentOffset) {

		labelWidth=0;
		
		if (visible==false) return 0;
		
		initPaints();
		
		// currentOffset is the pixel extent used to pick the step, so the labels measured here
		// follow the same step rule draw applies to the chart height.
		double wi=currentOffset; 
		double px=wi/(labelPaint.getTextSize()+this.tickCount);
		double st=calculateStepFor(px);

		for (double i= getMin(); i <= getMax()+st; i+=st){
			// The cast to int truncates the running maximum on each pass, dropping fractional
			// pixels of label width.
			labelWidth = (int) Math.max(labelWidth, labelPaint.measureText(formatValue(i, st)));
		}
		
		// 4 pixels of padding plus the tick length keep labels clear of the axis line, e.g.
		// 30-pixel labels with tickOffset 5 reserve 39.
		labelWidth+=4;
		labelWidth+=tickOffset;
		
		if ((this.title!=null)&&(!this.title.equals(""))&&inverted==true) 
			return labelWidth + valuePaint.getTextSize()*1.3f;
		return labelWidth;
	}
	
	@Override
	public void draw(Canvas canvas, Rect chartRect) {
		
		if (visible==false) return;
		
		initPaints();

		String val = "";
		
		Rect textBox = new Rect();
		// The bounds of "0" give a digit height, used to centre left labels vertically on their
		// grid line.
		labelPaint.getTextBounds("0", 0, 1, textBox);
		
		double top = fixedHeight>0 ? fixedHeight : chartRect.height();

		double px=top/(labelPaint.getTextSize()+this.tickCount);
		double st=calculateStepFor(px);
		double floor=floorToStep(st);
		double ceil=ceilToStep(st);

		// Unlike the horizontal axis, values equal to the min or max are kept, so lines can sit on
		// both ends of the range.
		for (double i= floor; i <= ceil+st; i+=st){
			
			if (i<getMin()) continue;
			if (i>getMax()) continue;
            
			top = valueToPixel(i);
			
			if (labelPosition==LabelPosition.Left||labelPosition==LabelPosition.LeftRight){	
				if (useGradient==true){
			        // The shader is set on gridPaint and is not cleared anywhere in this method.
			        LinearGradient gradient = new LinearGradient(chartRect.left-2, (float) top, chartRect.right, (float) top, Color.WHITE, 0x00ffffff, Shader.TileMode.REPEAT);			        
			        gridPaint.setShader(gradient);						
				}
				// The line starts 2 plus tickOffset pixels left of the chart, so it also forms the
				// tick mark beside the left labels.
				canvas.drawLine(chartRect.left-2-tickOffset,(float) top,  chartRect.right, (float) top, gridPaint);
			}
			if (labelPosition==LabelPosition.Right||labelPosition==LabelPosition.LeftRight){
				if (useGradient==true){
			        LinearGradient gradient = new LinearGradient(chartRect.left-2, (float) top, chartRect.right, (float) top, 0x00ffffff, Color.WHITE, Shader.TileMode.REPEAT);			        
			        gridPaint.setShader(gradient);						
				}
				canvas.drawLine(chartRect.left+1,(float) top, chart.getChartRect().right+3+tickOffset,(float) top, gridPaint);	
			}
		
			val=formatValue(i, st);
			if (labelPosition==LabelPosition.Left||labelPosition==LabelPosition.LeftRight)
				canvas.drawText(val, this.clipBounds.left - labelPaint.measureText(val) -3 - tickOffset, (float) top + textBox.height()/2, labelPaint);
		
			if (labelPosition==LabelPosition.Right||labelPosition==LabelPosition.LeftRight)
				canvas.drawText(val, this.clipBounds.right + 3+tickOffset, valueToPixel(i) + labelPaint.getTextSize()/2-2, labelPaint);
			
		}

		if (labelPosition==LabelPosition.Left||labelPosition==LabelPosition.LeftRight)
			canvas.drawLine(this.clipBounds.left, chartRect.top, this.clipBounds.left, chartRect.bottom, axisPaint);
		
		if (labelPosition==LabelPosition.Right||labelPosition==LabelPosition.LeftRight)
			canvas.drawLine(this.clipBounds.right, chartRect.top, this.clipBounds.right, chartRect.bottom, axisPaint);
	}

	@Override
	protected float[] getPixelRange() {
		// With fixedHeight set, e.g. originOffset 100, fixedHeight 200 and paddings of 10, values
		// map onto pixels 110 to 290 whatever the chart rectangle is.
		if (fixedHeight>0) return new float[] { originOffset+ paddingTop, originOffset + fixedHeight - paddingBottom   };
		return new float[] { (float)Math.min(chart.getChartRect().top, chart.getChartRect().bottom) + paddingTop ,  (float)Math.max(chart.getChartRect().top, chart.getChartRect().bottom) - paddingBottom};
	}
}
