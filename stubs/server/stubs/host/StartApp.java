package stubs.host;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnetor.swm.IndexActivity;
import com.melnetor.swm.SignIn;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Stand-in for the device: starts the app from its launcher in Robolectric, against the server
 * stand-in on 127.0.0.1, prints the visible text of each screen and writes screenshots to
 * target/screenshots. First run: the intro; then a login by password (account from -Dstart.phone);
 * then a new start, which lands on the main tabs. Run: mvn test -Dtest=StartApp (README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		String phone = System.getProperty("start.phone", "13900000001");
		String password = System.getProperty("start.password", "start-pw");
		SignIn.server();
		show("1-first-run", launch());

		SignIn.register(phone, password);
		SignIn.login(phone, password);
		show("2-after-login", launch());
	}

	/** The launcher, then the screen it opens. */
	private static Activity launch() throws Exception {
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		Intent next = SignIn.nextStarted(index);
		Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
		Activity a = Robolectric.buildActivity(cls, next).setup().get();
		SignIn.waitFor("the screen", () -> a.getWindow().getDecorView().getWidth() > 0);
		return a;
	}

	private static void show(String name, Activity a) throws Exception {
		View root = a.getWindow().getDecorView();
		StringBuilder sb = new StringBuilder();
		text(root, sb);
		System.out.println("== " + name + ": " + a.getClass().getName() + "\n" + sb);
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		File out = new File("target/screenshots/" + name + ".png");
		out.getParentFile().mkdirs();
		try (FileOutputStream fos = new FileOutputStream(out)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
		}
		System.out.println("screenshot: " + out.getAbsolutePath());
	}

	private static void text(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.toString().trim().length() > 0) {
				sb.append("  ").append(t.toString().trim()).append('\n');
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				text(g.getChildAt(i), sb);
			}
		}
	}
}
