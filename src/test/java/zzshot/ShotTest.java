package zzshot;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.prinotix.yaopai.activity.*;

import java.io.FileOutputStream;
import java.time.Duration;

import local.server.Servers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShotTest {
	static void run(long ms) throws Exception { for (long t = 0; t < ms; t += 50) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(50);} }
	static void shot(Activity a, String name) throws Exception {
		View root = a.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		try (FileOutputStream o = new FileOutputStream("/tmp/screensA/" + name + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
	}
	@Test
	public void shots() throws Exception {
		Servers.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.buildActivity(Welcome.class).setup(); run(3000);
		for (Class<? extends Activity> c : new Class[] { Login.class, Register.class, VerifyMobileNum.class, ResetPassword.class, AboutUs.class, SelectCityActivity.class }) {
			Activity a = Robolectric.buildActivity(c).setup().get(); run(1500); shot(a, c.getSimpleName());
		}
		NearbyBaiduMap m = Robolectric.buildActivity(NearbyBaiduMap.class).setup().get(); run(500);
		m.findViewById(com.prinotix.yaopai.R.id.my_location).performClick(); run(1000);
		shot(m, "map");
		Servers.stop();
	}
}
