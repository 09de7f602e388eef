package pl.dorbezo.android.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.microedition.khronos.opengles.GL10;

import pl.dorbezo.android.res.ResourceIds;

/**
 * Each gauge and bar view draws its value on a real Canvas: the picture at a low value differs
 * from the one at a high value. The views' own animation steps run on the test's clock.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ControlsTest {

	static final int SIZE = 300;
	Activity activity;
	AttributeSet attrs = Robolectric.buildAttributeSet().build();

	@Before
	public void activity() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Calls a method the view declares, private ones too. */
	static Object call(Object target, String name, Object... args) throws Exception {
		for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass())
			for (Method m : c.getDeclaredMethods())
				if (m.getName().equals(name) && m.getParameterCount() == args.length) {
					m.setAccessible(true);
					return m.invoke(target, args);
				}
		throw new NoSuchMethodException(name);
	}

	interface Painter {
		void paint(float value, Canvas canvas) throws Exception;
	}

	static Bitmap picture(float value, Painter painter) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
		painter.paint(value, new Canvas(bitmap));
		return bitmap;
	}

	static void assertDrawsItsValue(Painter painter) throws Exception {
		Bitmap low = picture(10, painter), high = picture(90, painter);
		assertFalse(low.sameAs(Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888)));
		assertFalse(low.sameAs(high));
	}

	static <V extends View> V sized(V view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(SIZE, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(SIZE, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, SIZE, SIZE);
		return view;
	}

	/** Lets the view's one-second animation run to its end, stepping it halfway and after. */
	static void animate(View view) throws Exception {
		ShadowSystemClock.advanceBy(Duration.ofMillis(500));
		call(view, "updateAnimation");
		ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
		call(view, "updateAnimation");
	}

	static Object field(Object target, String name) throws Exception {
		Field field = target.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(target);
	}

	/** Waits, up to two seconds, for another thread to make the condition hold. */
	static void until(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200 && !condition.call(); i++)
			Thread.sleep(10);
		assertTrue(condition.call());
	}

	/** Hands the view's draw thread a surface; frames[0] is the last frame that it posted. */
	static Bitmap[] surface(View view) throws Exception {
		final Bitmap[] frames = new Bitmap[2];
		SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
				new Class<?>[] { SurfaceHolder.class }, (proxy, method, args) -> {
					if (method.getName().equals("lockCanvas"))
						return new Canvas(frames[1] = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888));
					if (method.getName().equals("unlockCanvasAndPost"))
						frames[0] = frames[1];
					return null;
				});
		Field field = view.getClass().getDeclaredField("holder");
		field.setAccessible(true);
		field.set(view, holder);
		return frames;
	}

	@Test
	public void plainViewsDrawTheirValue() throws Exception {
		final VenGauge gauge = sized(new VenGauge(activity, attrs));
		assertDrawsItsValue((v, c) -> { gauge.setValue(v); gauge.draw(c); });

		final VenProgressBar bar = sized(new VenProgressBar(activity, attrs));
		assertDrawsItsValue((v, c) -> { bar.setValue(v); bar.draw(c); });

		final GaugeBlocks blocks = sized(new GaugeBlocks(activity, attrs));
		assertDrawsItsValue((v, c) -> { blocks.setValueCircle(v); blocks.draw(c); });

		final VenDiode diode = sized(new VenDiode(activity, attrs));
		assertDrawsItsValue((v, c) -> { diode.setColor(v < 50 ? 0xFFFF0000 : 0xFF00FF00); diode.draw(c); });

		final VenGaugeMaterialDesignView material = sized(new VenGaugeMaterialDesignView(activity));
		assertDrawsItsValue((v, c) -> { material.setValue(v); ShadowSystemClock.advanceBy(Duration.ofSeconds(2)); material.draw(c); });

		final VenBarGraphMaterialDesignView materialBar = sized(new VenBarGraphMaterialDesignView(activity, attrs));
		assertDrawsItsValue((v, c) -> { materialBar.setValue(v); materialBar.draw(c); });
	}

	@Test
	public void surfaceViewsDrawTheirValue() throws Exception {
		final VenGaugeGlow glow = sized(new VenGaugeGlow(activity));
		glow.surfaceChanged(glow.getHolder(), PixelFormat.RGBA_8888, SIZE, SIZE);
		assertDrawsItsValue((v, c) -> { glow.setValue(v); animate(glow); glow.draw(c); });

		final VenBarGraph bars = sized(new VenBarGraph(activity));
		bars.surfaceChanged(bars.getHolder(), PixelFormat.RGBA_8888, SIZE, SIZE);
		assertDrawsItsValue((v, c) -> { bars.setValue(v); animate(bars); bars.draw(c); });

		final VenTest scale = sized(new VenTest(activity, attrs));
		scale.surfaceChanged(scale.getHolder(), PixelFormat.RGBA_8888, SIZE, SIZE);
		assertDrawsItsValue((v, c) -> {
			scale.setValue(v);
			for (int i = 0; i < 200; i++)
				call(scale, "update");
			scale.draw(c);
		});

		final VenDemo demo = sized(new VenDemo(activity, attrs));
		assertDrawsItsValue((v, c) -> {
			long t = SystemClock.uptimeMillis();
			// Each move adds a sprite where the finger is
			demo.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, v * 2, v * 2, 0));
			demo.onDraw(c);
		});
	}

	@Test
	public void surfaceViewsDrawOnceSizedAndShowTheNeedleAgainAfterHiding() throws Exception {
		// The bar graph's first frame comes before its size
		VenBarGraph bars = sized(new VenBarGraph(activity));
		final Bitmap[] barFrames = surface(bars);
		bars.surfaceCreated(bars.getHolder());
		((Thread) field(bars, "drawThread")).join(1000);
		bars.surfaceChanged(bars.getHolder(), PixelFormat.RGBA_8888, SIZE, SIZE);
		final Bitmap blank = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
		until(() -> barFrames[0] != null && !barFrames[0].sameAs(blank));
		bars.surfaceDestroyed(bars.getHolder());

		// A tile hides its gauge when a read fails, and shows the same value after the next one
		VenGaugeGlow glow = sized(new VenGaugeGlow(activity));
		final Bitmap[] frames = surface(glow);
		glow.surfaceCreated(glow.getHolder());
		glow.surfaceChanged(glow.getHolder(), PixelFormat.RGBA_8888, SIZE, SIZE);
		glow.setValue(60);
		ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
		Thread.sleep(200);
		final Bitmap shown = frames[0];
		glow.hide();
		until(() -> frames[0] != shown);
		final Bitmap hidden = frames[0];
		assertFalse(hidden.sameAs(shown));
		glow.setValue(60);
		until(() -> frames[0] != hidden);
		assertTrue(frames[0].sameAs(shown));
		glow.surfaceDestroyed(glow.getHolder());
	}

	@Test
	public void textureViewsLeaveNoDrawThreadBehindAQuickReattach() throws Exception {
		View[] views = { new VenBarGraphMaterialDesign(activity, attrs), new VenBarGraph2(activity, attrs),
				new VenGaugeMaterialDesign(activity, attrs) };
		String[] threads = { "thread", "drawThread", "renderThread" };
		SurfaceTexture texture = new SurfaceTexture(0);
		for (int i = 0; i < views.length; i++) {
			TextureView.SurfaceTextureListener view = (TextureView.SurfaceTextureListener) sized(views[i]);
			view.onSurfaceTextureAvailable(texture, SIZE, SIZE);
			Thread first = (Thread) field(view, threads[i]);
			Thread.sleep(100);
			view.onSurfaceTextureDestroyed(texture);
			view.onSurfaceTextureAvailable(texture, SIZE, SIZE);
			first.join(1000);
			assertFalse(views[i].getClass().getSimpleName(), first.isAlive());
			view.onSurfaceTextureDestroyed(texture);
		}
	}

	@Test
	public void gaugesFitAWrappingParentAndKeepTheirFace() throws Exception {
		int upTo200 = View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.AT_MOST);
		int tall = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY);
		int exactly300 = View.MeasureSpec.makeMeasureSpec(SIZE, View.MeasureSpec.EXACTLY);
		View[] gauges = { new VenGaugeMaterialDesignView(activity), new VenGaugeMaterialDesign(activity, attrs),
				new GaugeBlocks(activity, attrs) };
		for (View gauge : gauges) {
			gauge.measure(upTo200, tall);
			assertTrue(gauge.getClass().getSimpleName(), gauge.getMeasuredWidth() <= 200);
		}
		// A half-circle dial is half as high as wide
		View half = new VenGaugeMaterialDesign(activity, Robolectric.buildAttributeSet()
				.addAttribute(ResourceIds.Styleable.VenGaugeMaterialDesign[ResourceIds.Styleable.VenGaugeMaterialDesign_angle], "180").build());
		half.measure(exactly300, tall);
		assertEquals(SIZE / 2, half.getMeasuredHeight());

		// The rim is a ring round the white face
		VenGauge gauge = sized(new VenGauge(activity, attrs));
		assertEquals(Color.WHITE, picture(0, (v, c) -> gauge.draw(c)).getPixel(SIZE / 5, SIZE / 2));

		// and a new value on the blocks shows at once
		GaugeBlocks blocks = sized((GaugeBlocks) gauges[2]);
		shadowOf(blocks).clearWasInvalidated();
		blocks.setValueCircle(40);
		assertTrue(shadowOf(blocks).wasInvalidated());
		shadowOf(blocks).clearWasInvalidated();
		blocks.setValueSelected(60);
		assertTrue(shadowOf(blocks).wasInvalidated());
	}

	@Test
	public void textureViewsDrawTheirValue() throws Exception {
		final VenGaugeMaterialDesign gauge = sized(new VenGaugeMaterialDesign(activity, attrs));
		gauge.onSurfaceTextureSizeChanged(null, SIZE, SIZE);
		assertDrawsItsValue((v, c) -> { gauge.setValue(v); animate(gauge); gauge.drawGauge(c); });

		final VenBarGraph2 bars = sized(new VenBarGraph2(activity, attrs));
		bars.onSurfaceTextureSizeChanged(null, SIZE, SIZE);
		assertDrawsItsValue((v, c) -> { bars.setValue(v); animate(bars); call(bars, "drawFrame", c); });

		final VenBarGraphMaterialDesign material = sized(new VenBarGraphMaterialDesign(activity, attrs));
		material.onSurfaceTextureSizeChanged(null, SIZE, SIZE);
		assertDrawsItsValue((v, c) -> { material.setValue(v); animate(material); call(material, "drawOnCanvas", c); });
	}

	@Test
	public void paintCanvasShowsTheStroke() throws Exception {
		VenPaintCanvas paint = sized(new VenPaintCanvas(activity, attrs));
		Bitmap before = picture(0, (v, c) -> paint.draw(c));
		long t = SystemClock.uptimeMillis();
		paint.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
		paint.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 250, 250, 0));
		assertFalse(before.sameAs(picture(0, (v, c) -> paint.draw(c))));
	}

	@Test
	public void glGaugeRendersItsShape() throws Exception {
		final List<String> calls = new ArrayList<>();
		GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
				(InvocationHandler) (proxy, method, args) -> { calls.add(method.getName()); return null; });
		VenGaugeGL gauge = new VenGaugeGL(activity, attrs);
		gauge.renderer.onSurfaceCreated(gl, null);
		gauge.renderer.onSurfaceChanged(gl, SIZE, SIZE);
		gauge.renderer.onDrawFrame(gl);
		assertTrue(calls.contains("glDrawArrays"));
		assertTrue(calls.contains("glRotatef"));
	}
}
