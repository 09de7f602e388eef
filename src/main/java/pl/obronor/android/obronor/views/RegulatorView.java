/*
 * Draws and edits a weekly grid of 7 rows by 48 columns, two columns per hour label, where each
 * cell is one on/off slot of a WeekSchedule. redraw paints the hour labels, the cells and the day
 * names once into an offscreen bitmap. onSizeChanged rebuilds that bitmap and refresh repaints it.
 * onDraw copies the bitmap and draws the current drag selection on top. Touch events turn pixel
 * positions into clamped cell coordinates held in startPoint and endPoint, and fillSelection and
 * clearSelection write that rectangle into the schedule and repaint. The cell size and gap fields
 * are recomputed in redraw and also read by the touch and selection code, so they only match the
 * view after the first redraw.
 */
package pl.obronor.android.obronor.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import pl.obronor.android.obronor.R;
import pl.obronor.android.obronor.data.WeekSchedule;

public class RegulatorView extends View {
	private Bitmap bitmap;
	private Paint selectionPaint = new Paint();
	private RectF selectionRect = new RectF();
	private WeekSchedule data = new WeekSchedule();
	
	/**
	 * Grid cells (x = column 0..47, y = row 0..6) where the drag began and where it is now; null
	 * until the first touch and never reset afterwards, so fill and clear act on the last
	 * selection even after the finger lifts.
	 */
	private Point startPoint = null;
	private Point endPoint = null;

	/**
	 * Pixel layout: the offsets leave room for the hour labels and day names, cell sizes are the
	 * pitch including the gap, and redraw overwrites the sizes and gaps from the bitmap size.
	 */
	float topOffset = 20;
	float leftOffset = 4;
	float cellWidth = 1;
	float cellHeight = 1;
	float cellGapX = 4;
	float cellGapY = 10;

	public int onColor = Color.RED;
	public int offColor = Color.BLUE;	

	RegulatorListener listener; 
	private Handler handler = new Handler();
	

	/**
	 * Keeps a computed column within 0..47, so a touch past the grid edge selects the edge column
	 * and never indexes slots out of range.
	 */
	private int clampX(int x){
		if (x < 0) x = 0;
		if (x > 47) x = 47;
		return x;
	}
	/**
	 * Same for rows, 0..6, one per day.
	 */
	private int clampY(int y){
		if (y < 0) y = 0;
		if (y > 6) y = 6;
		return y;
	}

	/**
	 * Returns the painted area of cell (row y, column x): the pitch starts at the offsets and the
	 * gap is cut off the right and bottom; with leftOffset 4, cellWidth 20 and cellGapX 4, column
	 * 2 spans 44 to 60.
	 */
	private RectF cellRect(int y, int x){
		RectF ret = new RectF();
		ret.left = leftOffset + cellWidth * x;
		ret.top = topOffset + cellHeight * y;
		ret.right = ret.left + cellWidth - cellGapX; // cellWidth - margin
		ret.bottom = ret.top + cellHeight - cellGapY;
		return ret;
	}

	private void redraw(){
		if (bitmap == null) return;
		Canvas canvas = new Canvas(bitmap);

		// Integer division happens before floor, so a 400 pixel high bitmap gives a 10 pixel
		// vertical gap and a 1000 pixel wide one a 5 pixel horizontal gap.
		cellGapY = (int) Math.floor(bitmap.getHeight() / 40);
		cellGapX = (int) Math.floor(bitmap.getWidth() / 200);

		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

		// Spreads the space left after the offsets and a 4 pixel margin over 48 columns and 7
		// rows; width 1000 gives (1000 - 4 - 4) / 48 = 20.67.
		cellWidth = (rect.width() - leftOffset - 4) / 48;
		cellHeight = (rect.height() - topOffset - 4) / 7;

		Paint paint = new Paint();
		paint.setAntiAlias(true);

		paint.setColor(Color.WHITE);
		paint.setTextSize(12);
		// Label i is centred on the boundary between columns 2i and 2i+1, at leftOffset +
		// cellWidth * (2i + 1) minus half its text width.
		for (int i = 0; i < 24; i++){
			String sCount = Integer.toString(i);
			float xOffset = leftOffset + cellWidth + (2 * cellWidth) * i - paint.measureText(sCount) / 2f;
			canvas.drawText(""+i, xOffset, 16, paint);
		}

		for (int y = 0; y < 7; y++){
			for (int x = 0; x < 48; x++){
				RectF r = cellRect(y, x);
				paint.setStrokeWidth(1);
				paint.setShader(null);
				paint.setStyle(Paint.Style.FILL_AND_STROKE);
				// Row y is a day and column x a slot in data; the fill colour shows whether that
				// slot is on.
				paint.setColor(data.days[y].slots[x] ? onColor : offColor);
				canvas.drawRoundRect(new RectF(r.left,r.top,r.right,r.bottom), 2, 2, paint);

				paint.setStrokeWidth(1);
				paint.setShader(null);
				paint.setStyle(Paint.Style.STROKE);
				paint.setColor(0xFF666666);
			}
		}

		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setColor(0x80000000);
		// Day names are sized to a fourteenth of the view height and drawn semi-transparent over
		// the start of each row, a quarter cell above that row's cell bottom.
		paint.setTextSize((int) Math.floor(getHeight() / 14));
		for (int y = 0; y < 7; y++){
			RectF r = cellRect(y, 0);
			canvas.drawText(getResources().getStringArray(R.array.DniTygodnia)[y], leftOffset, r.bottom - cellHeight / 4f, paint);
		}
	}
	
	/**
	 * Repaints the bitmap on the calling thread, then posts invalidate through the handler made
	 * when the view was constructed, so onDraw is requested on that thread.
	 */
	public void refresh() {
		redraw();

		handler.post(new Runnable() {
			@Override
			public void run() {
				invalidate();
			}});
	}

	/**
	 * Switches on every slot in the rectangle spanned by the two corner cells, inclusive, in
	 * either drag direction; does nothing before any touch.
	 */
	public void fillSelection(){
		if (startPoint != null && endPoint != null) {
			for (int x = Math.min(startPoint.x, endPoint.x); x <= Math.max(startPoint.x, endPoint.x); x++){
				for (int y = Math.min(startPoint.y, endPoint.y); y <= Math.max(startPoint.y, endPoint.y); y++){
					data.days[y].slots[x] = true;
				}
			}

			refresh();
		}
	}
	
	/**
	 * Same rectangle as fillSelection, switched off.
	 */
	public void clearSelection(){
		if (startPoint != null && endPoint != null) {
			for (int x = Math.min(startPoint.x, endPoint.x); x <= Math.max(startPoint.x, endPoint.x); x++){
				for (int y = Math.min(startPoint.y, endPoint.y); y <= Math.max(startPoint.y, endPoint.y); y++){
					data.days[y].slots[x] = false;
				}
			}

			refresh();
		}
	}

	/**
	 * Returns the field itself, so edits made through fill and clear show in it.
	 */
	public WeekSchedule getData(){
		return data;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Nothing is drawn until onSizeChanged has created the bitmap.
		if (bitmap != null) {
			Log.d("obroNorMobile", "od WxH: " + getWidth() + " x "  + getHeight());
			canvas.drawBitmap(bitmap, 0, 0, null);

			if (startPoint != null && endPoint != null) {
				// The outline covers whole cells from the smaller to the larger corner and ends at
				// the last cell's right and bottom edge minus the gap, matching cellRect.
				selectionRect.left = leftOffset + cellWidth * Math.min(startPoint.x, endPoint.x);
				selectionRect.top = topOffset + cellHeight * Math.min(startPoint.y, endPoint.y);
				selectionRect.right = leftOffset + cellWidth * Math.max(startPoint.x, endPoint.x) + cellWidth // cellWidth - margin
						- cellGapX;
				selectionRect.bottom = topOffset + cellHeight * Math.max(startPoint.y, endPoint.y) + cellHeight
						- cellGapY;

				selectionPaint.setStrokeWidth(2);
				selectionPaint.setShader(null);
				selectionPaint.setColor(0x44FF0000);
				selectionPaint.setStyle(Paint.Style.FILL_AND_STROKE);
				canvas.drawRoundRect(selectionRect, 2, 2, selectionPaint);

				selectionPaint.setStyle(Paint.Style.STROKE);
				selectionPaint.setColor(Color.RED);
				canvas.drawRoundRect(selectionRect, 2, 2, selectionPaint);
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// Zero sizes keep the old bitmap; otherwise a bitmap of exactly the view size replaces it
		// and is painted at once.
		if (h > 0 && w > 0) {
			bitmap = null; System.gc();
			bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

			redraw();
		}
	}
	
	public RegulatorView(Context context) {
		super(context);
		loadColors(context);
	}

	public RegulatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadColors(context);
	}

	public RegulatorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		loadColors(context);
	}

	/**
	 * Replaces the default red and blue with resource colours; every constructor calls this.
	 */
	private void loadColors(Context context) {
		onColor = context.getResources().getColor(R.color.regulator_on);
		offColor = context.getResources().getColor(R.color.regulator_off);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Subtracts the offsets, divides by the pitch and truncates toward zero, then clamps;
			// x 50 with leftOffset 4 and cellWidth 20 gives column 2.
			startPoint = new Point(clampX((int) ((event.getX() - leftOffset) / cellWidth)), clampY((int) ((event.getY() - topOffset) / cellHeight)));
			// A tap without movement selects just this one cell.
			endPoint = new Point(startPoint);

			
			invalidate();
			return (true);
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// Only the end corner follows the finger; the start stays fixed.
			endPoint = new Point(clampX((int) ((event.getX() - leftOffset) / cellWidth)), clampY((int) ((event.getY() - topOffset) / cellHeight)));
			
			invalidate();
			return (true);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			invalidate();
			// The schedule is not changed here; the listener only learns that a selection was
			// made.
			if (startPoint != null && endPoint != null && listener != null) {
				listener.onChanged();
			}
			return (true);
		}


		// Other actions get the default View handling.
		return super.onTouchEvent(event);
	}

	/**
	 * Does not repaint: the bitmap shows the old grid until refresh or a size change.
	 */
	public void setData(WeekSchedule weekData) {
		this.data = weekData;
	}

	public void setOnListener(RegulatorListener listener) {
		this.listener = listener; 
	}
}
