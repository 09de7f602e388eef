package pl.dorbezo.android.controls;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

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
