/*
 * Runs a bouncing-sprite demo on a SurfaceView: each touch-move event adds a sprite centred under
 * the finger, and a render thread repeatedly moves every sprite, bounces it off the view edges and
 * redraws the scene. Touch handling on the UI thread and the render thread's update-and-draw both
 * lock the SurfaceHolder, so the sprite list is not changed while a frame iterates over it. The
 * surface callbacks start the thread when the surface appears, replacing it if it has already
 * finished, and stop and join it when the surface goes away. Each Sprite carries its own
 * Coordinates and Speed.
 */
package pl.dorbezo.android.controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;

import pl.dorbezo.android.controls.VenDemo.Sprite.Coordinates;
import pl.dorbezo.android.controls.VenDemo.Sprite.Speed;
import pl.dorbezo.android.res.ResourceIds;

public class VenDemo extends SurfaceView implements SurfaceHolder.Callback {

	/**
	 * Sprites are appended by touch events and read by the render thread, in both cases under the
	 * holder lock.
	 */
	private ArrayList<Sprite> sprites 	= new ArrayList<Sprite>();
	private RenderThread renderThread;
	private Sprite touchedSprite		= null;

	public VenDemo(Context context, AttributeSet set) {
		super(context, set);

		getHolder().addCallback(this);
		// Created here but started only in surfaceCreated.
		renderThread 					= new RenderThread(getHolder(), this);
		setFocusable(true);

	}

	public void updatePositions() {
		for (Sprite sprite : sprites) {
			Coordinates coord 			= sprite.getCoordinates();
			Speed sp					= sprite.getSpeed();

			// Direction 1 adds the speed and any other value subtracts it, so a default sprite
			// moves 2 px right and 1 px down per frame.
			coord.setX((sp.getDirectionX() == 1) ? coord.getX() + sp.getSpeedX() : coord.getX() - sp.getSpeedX());
			coord.setY((sp.getDirectionY() == 1) ? coord.getY() + sp.getSpeedY() : coord.getY() - sp.getSpeedY());
			
			// bounce off the view edges
			if(coord.getX() < 0) {
				sp.toggleDirectionX();
				// Past the left edge, the position is mirrored back inside the view: -2 becomes 2.
				coord.setX(-coord.getX()									);
			}else if((coord.getX() + sprite.getBitmap().getWidth()) > this.getWidth()) { 
				sp.toggleDirectionX();
				// Past the right edge, the sprite is placed flush against it: with a 480 px view
				// and a 48 px bitmap, 434 becomes 432.
				coord.setX(coord.getX() + this.getWidth() - (coord.getX() + sprite.getBitmap().getWidth()));
			}

			if(coord.getY() < 0) {
				sp.toggleDirectionY();
				// Past the top edge, the position is mirrored in the same way.
				coord.setY(-coord.getY()									);
			}else if((coord.getY()+sprite.getBitmap().getHeight()) > this.getHeight()) {
				sp.toggleDirectionY();
				// Past the bottom edge, the sprite is placed flush against the bottom.
				coord.setY(coord.getY() + this.getHeight() - (coord.getY() + sprite.getBitmap().getHeight()));
			}			
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		canvas.drawColor(Color.BLACK);
		for (Sprite sprite : sprites) {
			Bitmap bmp 		= sprite.getBitmap();
			Coordinates coord = sprite.getCoordinates();
			// The coordinate getters give the top-left corner at which the bitmap is drawn.
			canvas.drawBitmap(bmp, coord.getX(), coord.getY(), null);	
		}

		if( touchedSprite != null) {
			Bitmap bmp 		= touchedSprite.getBitmap();
			Coordinates coord = touchedSprite.getCoordinates();
			canvas.drawBitmap(bmp, coord.getX(), coord.getY(), null);	
		}

		Paint p = new Paint();
		p.setColor(Color.WHITE						);
		p.setTextSize(30							);
		// Draws a label with the sprite count at (50, 50).
		canvas.drawText("Liczba: " + sprites.size() , 50, 50, p );		
	}


	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		// Takes the same lock the render thread holds around update and draw, so adding a sprite
		// cannot overlap a frame that is iterating the list.
		synchronized (renderThread.getHolder()) {

			// Only ACTION_MOVE adds sprites, one per move event, so dragging leaves a trail of
			// them, and each one decodes the icon anew.
			if (ev.getAction() == MotionEvent.ACTION_MOVE) {
				Sprite sprite 	= new Sprite(BitmapFactory.decodeResource(getResources(), ResourceIds.Drawable.icon	));
				// Subtracting half the bitmap size centres the sprite on the touch point.
				sprite.getCoordinates().setX((int)ev.getX() - sprite.getBitmap().getWidth()/2);
				sprite.getCoordinates().setY((int)ev.getY() - sprite.getBitmap().getHeight()/2);
				touchedSprite	= sprite;
				touchedSprite.getCoordinates().setX((int)ev.getX() - touchedSprite.getBitmap().getWidth()/2);
				touchedSprite.getCoordinates().setY((int)ev.getY() - touchedSprite.getBitmap().getHeight()/2);
				
				sprites.add(touchedSprite);
				touchedSprite = null;
			}
		}

		// Returning true keeps the gesture's later events, including the move events, coming to
		// this view.
		return true;
	}


	@Override
	public void surfaceChanged(SurfaceHolder surface, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// a finished thread cannot be started again
		if (renderThread.getState() == Thread.State.TERMINATED) {
			renderThread 				= new RenderThread(getHolder(), this);
		}
		renderThread.setRunning(true);
		renderThread.start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		boolean retry 		= true;
		// Clearing running ends the loop after its current frame, and join is retried on
		// interrupt, so this method returns only once the thread has stopped drawing to the
		// surface.
		renderThread.setRunning(false);
		while (retry) {
			try {
				renderThread.join();
				retry 		= false;
			} catch (InterruptedException e) {
			}
		}
	}

	class RenderThread extends Thread {
		private SurfaceHolder holder;
		private VenDemo view;

		/**
		 * Volatile, so the render thread sees setRunning(false) made on the UI thread.
		 */
		private volatile boolean running 	= false;

		public RenderThread(SurfaceHolder holder, VenDemo view) {
			this.holder						= holder;
			this.view						= view;
		}

		public SurfaceHolder getHolder() {
			return holder;
		}

		public void setRunning(boolean run) {
			this.running 				= run;
		}

		@SuppressLint("WrongCall")
		@Override
		public void run() {
			Canvas c;

			// The loop does not sleep, so frames run as fast as lockCanvas hands them out.
			while (running) {
				c		= null;
				try {
					// The canvas is locked before the holder monitor is taken, and the finally
					// block posts the frame even if updating or drawing throws.
					c	= holder.lockCanvas(null);
					synchronized (holder) {
						view.updatePositions(					);
						// onDraw is called directly to paint onto the locked surface canvas, which
						// is what the WrongCall suppression allows.
						view.onDraw(c							);
					}
				} finally {
					if (c != null) {
						holder.unlockCanvasAndPost(c			);
					}
				}
			}
		}
	}

	class Sprite {

		private Bitmap bitmap;
		private Coordinates coordinates;
		private Speed speed;

		public Sprite(Bitmap bitmap) {
			this.bitmap 		= bitmap;
			coordinates 		= new Coordinates();
			speed 				= new Speed();
		}

		public Bitmap getBitmap() {
			return bitmap;
		}

		public Speed getSpeed() {
			return speed;
		}

		public Coordinates getCoordinates() {
			return coordinates;
		}

		/**
		 * Inner class representing some of the Sprites coordinates.
		 */
		public class Coordinates {
			/**
			 * Stored values are shifted by half the bitmap size: getX adds it back and setX
			 * subtracts it, so setX(v) followed by getX() returns v.
			 */
			private int x 		= 100;
			private int y 		= 0;

			public int getX() {				
				return x + bitmap.getWidth()/2;
			}

			public void setX(int x) {			
				this.x 		= x - bitmap.getWidth()/2;
			}

			public int getY() {
				return y + bitmap.getHeight()/2;
			}

			public void setY(int y) {
				this.y 		= y - bitmap.getHeight()/2;
			}

			@Override
			public String toString() {
				return "Coordinates: (" + x + "/" + y + ")";
			}
		}

		/**
		 * Inner class representing some of the Sprites speed.
		 */
		public class Speed {
			/**
			 * Pixels moved per frame on each axis.
			 */
			private int speedX 			= 2;
			private int speedY 			= 1;
			/**
			 * Directions are always 1 or -1; the toggles flip between the two.
			 */
			private int directionX 		= 1;
			private int directionY 		= 1;

			public int getDirectionX() {
				return directionX;
			}

			public void toggleDirectionX() {
				if(this.directionX 	== 1)  	this.directionX 	= -1;
				else 						this.directionX = 1;
			}

			public int getDirectionY() {
				return directionY;
			}

			public void toggleDirectionY() {
				if(this.directionY 	== 1) 	this.directionY 	= -1;
				else 						this.directionY		= 1;
			}

			public int getSpeedX() {
				return speedX;
			}

			public int getSpeedY() {
				return speedY;
			}

			@Override
			public String toString() {
				String xDir							= (this.directionX == 1) ? "right"	: "left";
				// A vertical direction of -1 means up, because screen y grows downward.
				String yDir							= (this.directionY == -1) ? "up" : "down";
				return "Speed: x: " + this.speedX + " | y: " + this.speedY+ " | xDirection: " + xDir + " | yDirection: " + yDir;
			}
		}
	}
}
