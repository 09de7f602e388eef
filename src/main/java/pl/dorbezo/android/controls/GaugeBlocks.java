/*
 * Draws a gauge of arc-shaped blocks spread over a 270° ring, lighting blocks from the range start
 * up to valueCircle and marking the block nearest selectedValue. onSizeChanged must run before
 * drawing: it sets the inset, bounds, paints and the one block outline that onDraw reuses. onDraw
 * rotates copies of that outline to each step of the range and sorts them into inactive, active
 * and selected paths. setValueCircle and setValueSelected store a value and invalidate. onMeasure
 * always reports a square.
 */
package pl.dorbezo.android.controls;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

public class GaugeBlocks extends View {
	//layout
	private RectF bounds;
	//constants
	private final float sweepAngle = 270.0f;
	//drawing paints
	private Paint basePaint = new Paint();
	private Paint activePaint = new Paint();
	private Paint inactivePaint = new Paint();
	private Paint selectedPaint = new Paint();
	private Paint glowPaint = new Paint();
	//view setting
	private int startColor = 0xff00ff00;
	private int endColor = 0xffff0000;
	private float blockInset;
	/**
	 * Number of equal steps in the range; one block is drawn per step plus one more at maxValue.
	 */
	private float segmentCount = 50.0f;
	private double minValue = 0.0;
	private double maxValue = 100.0;
	private double selectedValue = minValue;
	private double valueCircle = minValue;
	public double getValueCircle() {
		return valueCircle;
	}

	private Path blockPath;
	private Matrix rotationMatrix = new Matrix();
	private NumberFormat valueFormat;
	private Context context;
	
	private Handler handler = new Handler();
	
	public GaugeBlocks(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.context = context;		
		initView(context);
	}
	
	/**
	 * Maps a value linearly onto degrees of the ring, e.g. 50 in 0–100 gives 135°.
	 */
	private double valueToAngle(double value) {
		return (value - minValue) / (maxValue - minValue) * sweepAngle;
	}

	/**
	 * Builds one block centred at the top: an outer arc, an inner arc drawn back the other way,
	 * then closed. With the defaults the block spans 270 / 50 × 0.65 = 3.51°; at dim 300
	 * (blockInset 31.5), outerGap 0 puts the outer arc on the view edge and innerGap 1.25 pulls
	 * the inner arc in by 39.375.
	 */
	private Path createBlockPath(int dim, float blocklengthInSegments, float outerGap, float innerGap) {
		Path path = new Path();
		float sweep = (sweepAngle / segmentCount) * blocklengthInSegments;
		RectF outerRect = new RectF(blockInset * outerGap / 2, blockInset * outerGap / 2, dim - blockInset * outerGap / 2, dim - blockInset * outerGap / 2);
		path.arcTo(outerRect, - 90 -sweep / 2,  sweep);
		path.arcTo(new RectF(blockInset * innerGap, blockInset * innerGap, dim - blockInset * innerGap, dim - blockInset * innerGap), - 90 + sweep / 2,  -sweep);
		path.close();
		rotationMatrix.reset();
		// Rotating the top-centred block by -135° about the centre moves it to the lower-left,
		// where angle 0 of the ring starts. This needs bounds, so onSizeChanged sets bounds before
		// calling here.
		rotationMatrix.preRotate(-135, bounds.centerX(), bounds.centerY());
		path.transform(rotationMatrix);
		rotationMatrix.reset();
		return path;
	}	
	
	private void initView(Context context) {
	}
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		Path activePath = new Path(), inactivePath = new Path(), selectedBlock = new Path();			
		// A value step, not an angle: (100 - 0) / 50 = 2, so the loop places blocks at 0, 2, …,
		// 100.
		double segmentAngle = (maxValue - minValue) / segmentCount;
		for (double value = minValue; value <= maxValue; value += segmentAngle) {
			rotationMatrix.reset();
			rotationMatrix.preRotate((float)valueToAngle(value), bounds.centerX(), bounds.centerY());						
			// A block lights once valueCircle reaches half a step below it; valueCircle 5 lights
			// the blocks at 0, 2, 4 and 6, because 5 ≥ 6 - 1.
			if (valueCircle >= value - segmentAngle / 2)				
				activePath.addPath(blockPath, rotationMatrix);
			else
				inactivePath.addPath(blockPath, rotationMatrix);
			// The selected block is the one whose ±half-step window holds selectedValue; a value
			// on a boundary, such as 5, falls in both the 4 and 6 windows and marks two blocks.
			if (selectedValue >= (value - segmentAngle / 2) && selectedValue <= (value + segmentAngle / 2))
				selectedBlock.addPath(blockPath, rotationMatrix);
		}
		
		// Order matters: dim blocks first, lit blocks over them, then the selected block on top.
		canvas.drawPath(inactivePath, inactivePaint);
		canvas.drawPath(activePath, activePaint);		
		canvas.drawPath(selectedBlock, selectedPaint);		
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Unless a spec is EXACTLY, a side falls back to 300×150, capped by any AT_MOST size. The
		// smaller side then becomes both dimensions, so two unspecified specs give 150×150.
		int minW=300, minH=150, w, h;
		
        int specWidthMode = MeasureSpec.getMode(widthMeasureSpec);
        w = MeasureSpec.getSize(widthMeasureSpec);
        
        int specHeightMode = MeasureSpec.getMode(heightMeasureSpec);
        h = MeasureSpec.getSize(heightMeasureSpec);
        
        if (specWidthMode!=MeasureSpec.EXACTLY) {
        	if (specWidthMode==MeasureSpec.AT_MOST) {
        		w = Math.min(minW,w);
        	}
        	else 
        		w=minW;
        }
        
        if (specHeightMode!=MeasureSpec.EXACTLY) {
        	if (specHeightMode==MeasureSpec.AT_MOST) {
        		h = Math.min(minH,h);
        	}
        	else 
        		h=minH;        	
        }
        
        setMeasuredDimension(Math.min(w, h), Math.min(w, h));
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A zero-sized view would give empty bounds and shaders, so setup waits for a real size.
		if (h <= 0 || w <= 0) 
			return;
		
		int dim = Math.min(w, h);

		// The inset is 10.5% of the square side, e.g. 31.5 px at 300.
		blockInset = (float) (dim * 0.105);
		bounds = new RectF(blockInset, blockInset, dim - blockInset, dim - blockInset);
			
		basePaint.setAntiAlias(true);
	    basePaint.setStyle(Paint.Style.FILL);
	    basePaint.setStrokeWidth(1);
	    basePaint.setColor(0xffff0000);
	    
	    activePaint = new Paint();
	    activePaint.setAntiAlias(true);
	    activePaint.setStyle(Paint.Style.FILL_AND_STROKE);
	    
	    SweepGradient shader = new SweepGradient(bounds.centerX(), bounds.centerY(), startColor, endColor);
	    Matrix m = new Matrix();
	    // A SweepGradient starts at 3 o'clock; turning it 90° puts its seam at the bottom, in the
	    // gap between the ring's two ends, so colour runs from startColor at the first block to
	    // endColor at the last.
	    m.postRotate(90.0f, bounds.centerX(), bounds.centerY());
	    shader.setLocalMatrix(m);
	    activePaint.setShader(shader);
		// A SOLID blur keeps the block fully filled and adds a 4 px halo around it.
		activePaint.setMaskFilter(new BlurMaskFilter(4, BlurMaskFilter.Blur.SOLID));
		
	    selectedPaint = new Paint();
	    selectedPaint.setAntiAlias(true);
	    selectedPaint.setStyle(Paint.Style.FILL);
	    selectedPaint.setShader(shader);
	    selectedPaint.setMaskFilter(new BlurMaskFilter(4, BlurMaskFilter.Blur.SOLID)); 		
	    
	    glowPaint.setAntiAlias(true);

	    inactivePaint = new Paint();
	    inactivePaint.setAntiAlias(true);
	    inactivePaint.setStyle(Paint.Style.FILL);
	    inactivePaint.setColor(0xff272b2e);		    
	    
	    // ANDing with 0x15ffffff keeps each colour's RGB but cuts its alpha to 0x15, giving the
	    // unlit blocks a faint tint of the same sweep.
	    SweepGradient shader2 = new SweepGradient(bounds.centerX(), bounds.centerY(), startColor & 0x15ffffff, endColor & 0x15ffffff);
	    shader2.setLocalMatrix(m);
	    inactivePaint.setShader(shader2);
		
	    blockPath = this.createBlockPath(dim, 0.65f, 0, 1.25f);
	    
		// The decimal separator is forced to '.' whatever the locale.
		DecimalFormatSymbols symb = new DecimalFormatSymbols(Locale.getDefault());
		symb.setDecimalSeparator('.');
	    valueFormat = new DecimalFormat("0.0", symb);	    	    
	}
	
	/**
	 * Not clamped, so a value past maxValue lights every block.
	 */
	public void setValueCircle(double value) {
		this.valueCircle = value;
		invalidate();
	}
	
	public void setValueSelected(double value) {
		if (value < minValue)
			value = minValue;
		if (value > maxValue)
			value = maxValue;
		
		this.selectedValue = value;
		invalidate();
	}
	
}
