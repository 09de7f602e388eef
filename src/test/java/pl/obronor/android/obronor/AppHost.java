package pl.obronor.android.obronor;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The host's part and no more: points the settings at the stand-in given as -Dobronor.host,
 * starts the launcher Activity, lets it poll for a while and saves its screen to target/main.png.
 * Run: mvn -B test -Dtest=AppHost -Dobronor.host=127.0.0.1:PORT
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

	@Test
	public void run() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		context.getSharedPreferences("obroNorMobile", Context.MODE_PRIVATE).edit()
				.putString(context.getString(R.string.device_config_ip), System.getProperty("obronor.host"))
				.putString(context.getString(R.string.device_config_user), System.getProperty("obronor.user", "admin"))
				.putString(context.getString(R.string.device_config_pass), System.getProperty("obronor.password", "admin"))
				.putBoolean(context.getString(R.string.device_config_ConnectDirectly), true)
				.commit();

		main activity = Robolectric.buildActivity(main.class).setup().get();
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}

		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/main.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		activity.onPause();
	}
}
