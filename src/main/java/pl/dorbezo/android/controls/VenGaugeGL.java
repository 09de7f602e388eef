package pl.dorbezo.android.controls;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.util.AttributeSet;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renders a spinning coloured cube. Both constructors pass only the context on, so attrs and
 * defStyle are not applied.
 */
public class VenGaugeGL extends GLSurfaceView {
	
	GaugeRenderer renderer = new GaugeRenderer();
	
	public VenGaugeGL(Context context, AttributeSet attrs, int defStyle) {
		super(context);
		setRenderer(renderer);
	}
	
	public VenGaugeGL(Context context, AttributeSet attrs) {
		super(context);
		setRenderer(renderer);
	}
	
	/**
	 * Klasa reprezentująca pojedynczy trójkąt.
	 * 
	 */
	public class Triangle {

		private float vertices[] = { 0.0f, 1.0f, 0.0f, -1.0f, -1.0f, 0.0f,
				1.0f, -1.0f, 0.0f };
		private FloatBuffer vertexBuffer;

		private byte indices[] = { 0, 1, 2 };
		private ByteBuffer indexBuffer;

		/**
		 * GL reads vertex data from native memory, so the buffer is direct and in native byte
		 * order: 4 bytes per float, 9 floats giving 36 bytes. position(0) makes GL read from the
		 * start.
		 */
		public Triangle() {
			ByteBuffer bb;
			bb = ByteBuffer.allocateDirect(vertices.length * 4); // liczba bajtów
																	// zmiennej
																	// float
			bb.order(ByteOrder.nativeOrder());
			vertexBuffer = bb.asFloatBuffer();
			vertexBuffer.put(vertices);
			vertexBuffer.position(0);

			indexBuffer = ByteBuffer.allocateDirect(indices.length);
			indexBuffer.put(indices);
			indexBuffer.position(0);
		}
	}

	public class Cube {

		/**
		 * One square face at z = 1, given as (x, y, z) triples. As a strip v0, v1, v2, v3 it forms
		 * two counter-clockwise triangles.
		 */
		private float vertices[] = { -1.0f, -1.0f, 1.0f, 1.0f, -1.0f,
				1.0f, -1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f};
		
		
		private FloatBuffer vertexBuffer;

		private float colors[][] = {
		// R G B A
				{ 1.0f, 0.5f, 0.0f, 1.0f }, // Pomarańczowa
				{ 1.0f, 0.0f, 1.0f, 1.0f }, // Fioletowa
				{ 0.0f, 1.0f, 0.0f, 1.0f }, // Zielona
				{ 0.0f, 0.0f, 1.0f, 1.0f }, // Niebieska
				{ 1.0f, 0.0f, 0.0f, 0.5f }, // Czerwona
				{ 1.0f, 1.0f, 0.0f, 1.0f }, // Żółta
		};

		public Cube() {
			
			ByteBuffer byteBuff;
			byteBuff = ByteBuffer.allocateDirect(vertices.length * 4); 
			byteBuff.order(ByteOrder.nativeOrder());
			vertexBuffer = byteBuff.asFloatBuffer();
			vertexBuffer.put(vertices);
			vertexBuffer.position(0);
		}

		public void draw(GL10 gl) {
			// "Przednia" powierzchnia nie zawinięta do wewnątrz
			gl.glFrontFace(GL10.GL_CCW);
			// Włącz wykrywanie położenia twarzy
			gl.glEnable(GL10.GL_CULL_FACE);
			// "Tylność" ukryta
			gl.glCullFace(GL10.GL_BACK);

			// Włącz bufor
			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

			// Wskaż bufor do wybranych wartości
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);

			// Rysuj bok 1
			gl.glColor4f(colors[0][0], colors[0][1], colors[0][2], colors[0][3]);
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4); // v0,v1,v2,v3

			// Obróć się w bok 2 i narysuj go
			gl.glRotatef(90.0f, 0.0f, 1.0f, 0.0f);
			gl.glColor4f(colors[1][0], colors[1][1], colors[1][2], colors[1][3]);
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

			// Obróć się w bok 3 i narysuj go
			gl.glRotatef(90.0f, 0.0f, 1.0f, 0.0f);
			gl.glColor4f(colors[2][0], colors[2][1], colors[2][2], colors[2][3]);
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

			// Obróć się w bok 4 i narysuj go
			gl.glRotatef(90.0f, 0.0f, 1.0f, 0.0f);
			gl.glColor4f(colors[3][0], colors[3][1], colors[3][2], colors[3][3]);
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

			// Obróć się w bok 5 i narysuj go
			gl.glRotatef(90.0f, 1.0f, 0.0f, 0.0f);
			gl.glColor4f(colors[4][0], colors[4][1], colors[4][2], colors[4][3]);
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

			// Obróć się w bok 6 i narysuj go
			gl.glRotatef(180.0f, 1.0f, 0.0f, 0.0f);
			gl.glColor4f(colors[5][0], colors[5][1], colors[5][2], colors[5][3]);
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

			// Client state and culling are switched off again so later drawing is not affected.
			// The modelview rotation is not undone; onDrawFrame reloads identity each frame.
			gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glDisable(GL10.GL_CULL_FACE);
		}
	}

	class GaugeRenderer implements Renderer {
		Triangle triangle = new Triangle();
		Cube cube = new Cube();

		
		public void onDrawFrame(GL10 gl) {
			// Wyczyść ekran
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
			gl.glLoadIdentity();

			// Kamera
			gl.glTranslatef(0.0f, 0.0f, -6.0f); // przesuwamy do tyłu
			// The angle grows by 1° per frame about the (1, 1, 0) axis.
			gl.glRotatef(angle, 1.0f, 1.0f, 0.0f); // obrót
			cube.draw(gl);

			angle = angle + 1.0f;
		}

		
		public void onSurfaceChanged(GL10 gl, int width, int height) {
			// Zero height would divide by zero in aspect; 480 × 800 gives 0.6.
			if (height == 0)
				height = 1;

			float aspect = (float) width / height;
			gl.glViewport(0, 0, width, height);

			gl.glMatrixMode(GL10.GL_PROJECTION);
			gl.glLoadIdentity();
			GLU.gluPerspective(gl, 45.0f, aspect, 0.1f, 100.0f);

			gl.glMatrixMode(GL10.GL_MODELVIEW);
			gl.glLoadIdentity();
		}

		
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			// Ustaw kolor czyszczenia ekranu (czarny)
			gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);

			// Czyszczenie bufora Z
			gl.glClearDepthf(1.0f);

			// Włączenie testu bufora
			gl.glEnable(GL10.GL_DEPTH_TEST);

			// Typ testu bufora Z
			gl.glDepthFunc(GL10.GL_LEQUAL);

			// Przyjemniejsze obliczenia perspektywy
			gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);

			gl.glShadeModel(GL10.GL_SMOOTH);
			gl.glDisable(GL10.GL_DITHER);
		}

		private float angle = 0.0f;

	}

}
