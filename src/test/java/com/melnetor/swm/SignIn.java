package com.melnetor.swm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.melnetor.swm.account.activity.LoginActivity;
import com.melnetor.swm.common.CommonUtils;
import com.melnetor.swm.common.UserDataContainer;
import com.melnetor.swm.database.dao.DAOFactory;
import com.melnetor.swm.http.LoginHelper;
import com.melnetor.swm.http.LoginPwdHelper;

import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StandInServer;

/** Test helpers: the stand-in server, an account on it, and a login through LoginActivity. */
public final class SignIn {

	private SignIn() {
	}

	public static StandInServer server() {
		try {
			return StandInServer.shared();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** A form POST to the stand-in, as another device would send it. */
	public static JSONObject post(String path, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server().baseUrl() + path).openConnection();
		c.setDoOutput(true);
		try (OutputStream os = c.getOutputStream()) {
			os.write(form.getBytes(StandardCharsets.UTF_8));
		}
		return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}

	/** Registers an account the way the sign-up screens do: a code to this device, then /user/reg. */
	public static int register(String phone, String password) throws Exception {
		post("/user/sendcode", "username=sealed&deviceid=test-device");
		post("/user/reg", "username=" + phone + "&password=" + password + "&verify_code="
				+ server().lastSmsCode("test-device") + "&deviceid=test-device");
		return server().userId(phone);
	}

	/** Idles the main looper until the condition holds (or 15 s pass). */
	public static <T> T waitFor(String what, Callable<T> probe) throws Exception {
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			T v = probe.call();
			if (v != null && !Boolean.FALSE.equals(v)) {
				return v;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	/** The first view under v that reads just this text. */
	public static View labelled(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text))
			return v;
		View found = null;
		for (int i = 0; found == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			found = labelled(((ViewGroup) v).getChildAt(i), text);
		return found;
	}

	/** The middle of a view in its window, once it is laid out and shown within the screen (scrolled to as a finger would). */
	public static float[] laidOut(View v) throws Exception {
		View root = v.getRootView();
		return waitFor("the laid-out view " + v, () -> {
			v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
			int[] xy = new int[2];
			v.getLocationInWindow(xy);
			return v.isShown() && v.getWidth() > 0 && v.getHeight() > 0 && xy[0] >= 0 && xy[1] >= 0
					&& xy[0] + v.getWidth() <= root.getWidth() && xy[1] + v.getHeight() <= root.getHeight()
					? new float[] {xy[0] + v.getWidth() / 2f, xy[1] + v.getHeight() / 2f} : null;
		});
	}

	/** A touch at a point of the window the view is in. */
	public static void touch(View v, int action, float[] at) {
		long t = SystemClock.uptimeMillis();
		v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, action, at[0], at[1], 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a view where the screen lays it out. */
	public static void tap(View v) throws Exception {
		float[] at = laidOut(v);
		touch(v, MotionEvent.ACTION_DOWN, at);
		touch(v, MotionEvent.ACTION_UP, at);
	}

	/** The next activity the given one started. */
	public static Intent nextStarted(final Activity a) throws Exception {
		return waitFor("the next screen", () -> shadowOf(a).getNextStartedActivity());
	}

	/**
	 * The process-wide singletons as a new app process has them: Robolectric keeps static state
	 * from test to test, while each start of the app on a device is a new process.
	 */
	public static void newProcess() throws Exception {
		for (Class<?> c : new Class<?>[] {LoginHelper.class, LoginPwdHelper.class}) {
			Constructor<?> ctor = c.getDeclaredConstructor();
			ctor.setAccessible(true);
			Field f = c.getDeclaredField("gInstance");
			f.setAccessible(true);
			f.set(null, ctor.newInstance());
		}
		Field container = UserDataContainer.class.getDeclaredField("container");
		container.setAccessible(true);
		Constructor<UserDataContainer> udc = UserDataContainer.class.getDeclaredConstructor();
		udc.setAccessible(true);
		container.set(null, udc.newInstance());
		CommonUtils.selfInfo = null;
		Field db = DAOFactory.class.getDeclaredField("dbHelper");
		db.setAccessible(true);
		db.set(null, null);
		DAOFactory.init(RuntimeEnvironment.getApplication());
	}

	/**
	 * Logs in by password through LoginActivity, as a user does on a newly started app, and returns
	 * the intent it starts (MainTabActivity).
	 */
	public static Intent login(String phone, String password) throws Exception {
		newProcess();
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class,
				new Intent().putExtra("type", "1")).setup().get();
		((RadioGroup) activity.findViewById(R.id.radiogroup)).check(R.id.radio2);
		((EditText) activity.findViewById(R.id.account)).setText(phone);
		((EditText) activity.findViewById(R.id.password)).setText(password);
		((CheckBox) activity.findViewById(R.id.check)).setChecked(true);
		activity.findViewById(R.id.btnLogin).performClick();
		// screens left open by earlier steps may start others meanwhile: the login's own is the main screen
		Intent next = waitFor("the main screen", () -> {
			Intent started = shadowOf(activity).getNextStartedActivity();
			return started != null && started.getComponent() != null
					&& started.getComponent().getClassName().equals(MainTabActivity.class.getName()) ? started : null;
		});
		// the app may start more than one screen at a login; later steps look at what comes next
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		return next;
	}
}
