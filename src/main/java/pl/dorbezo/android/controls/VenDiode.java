/*
 * Draws a round indicator light: a black disc, a radial gradient in the chosen colour with its
 * highlight shifted up and to the left, and a border ring on top. setColor stores the colour and
 * posts invalidate through a Handler, so the repaint runs on the thread that created the view.
 */
package pl.dorbezo.android.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

public class VenDiode extends View {
	private int color 					= Color.BLUE;
	private int borderColor				= Color.DKGRAY;
	private boolean glowEnabled			= true;
	private int borderWidth				= 2;
	/**
	 * Created with no arguments, so it is bound to the Looper of the thread that constructs the
	 * view.
	 */
	private Handler handler				= new Handler();

	public VenDiode(Context context, AttributeSet set) {
		super(context, set);
	}

	public VenDiode(Context context, AttributeSet set, int default_style) {
		super(context, set, default_style);
	}

	public void redraw() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				VenDiode.this.invalidate(					);
			}
		});
	}

	public int getColor() {
		return this.color;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The disc fits the shorter side and is inset by half the border: a 100x60 view with a 2
		// px border gives w = 59 and bounds from 1 to 59.
		float w 				= Math.min(this.getWidth (), this.getHeight())-this.borderWidth/2;
		RectF bounds 			= new RectF(this.borderWidth/2, this.borderWidth/2, w, w);

		Paint paint 			= new Paint();

		paint.setAntiAlias(true					);
		paint.setColor(Color.BLACK				);
		canvas.drawOval(bounds, paint			);

		RadialGradient gradient;

		if(this.glowEnabled) {
			// The gradient centre is moved w/8 left and up (about 7 px for w = 59), and its radius
			// is w.
			float d = w/8;	
			// The gradient runs from white at the centre to the colour at 20% of the radius and to
			// black at the edge.
			gradient = new RadialGradient(bounds.centerX() - d, bounds.centerY() - d, w, new int[] {Color.WHITE, this.color, Color.BLACK}, new float[] {0.0f, 0.2f, 1.0f}, Shader.TileMode.CLAMP);
		} else {
				float d 		= w/8;
				// Masking with 0x80ffffff caps alpha at 0x80, so an opaque colour shows
				// half-transparent over the black disc.
				gradient = new RadialGradient(bounds.centerX() - d, bounds.centerY() - d, w, new int[] {this.color & 0x80ffffff, Color.BLACK}, new float[] {0.0f, 1.6f}, Shader.TileMode.CLAMP);
			}		

		paint.setShader(gradient);

		canvas.drawOval(bounds, paint			);

		// The shader is cleared so the border ring uses the plain border colour.
		paint.setShader(null					);

		paint.setStrokeWidth(this.borderWidth	);
		paint.setColor(this.borderColor			);
		paint.setStyle(Paint.Style.STROKE		);
		canvas.drawOval(bounds, paint			);

	}

	public void setColor(int c) {
		this.color 					= c;
		redraw(								);
	}
}
