/*
 * Runs each test against a new StubServer under Robolectric, with the app's HttpResponseUtils and
 * SharePreferenceUtil singletons cleared first so they are rebuilt with the current test's
 * Context. Subclasses use waitFor to let Volley's answers reach the main looper, and login to
 * store the seeded user's login answer the way the app does.
 */
package com.melretia.damei;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import com.melretia.damei.net.HttpPostParams;
import com.melretia.damei.net.HttpResponseUtils;
import com.melretia.damei.utils.HttpPath;
import com.melretia.damei.utils.SharePreferenceUtil;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * Base of the tests: the app under Robolectric against a fresh stubs/server. The app's singletons
 * keep the first Context they get, and Robolectric keeps statics between tests, so each test starts
 * them anew.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		// Static fields are set through reflection on a null target, so the next getInstance call
		// in the test builds a new instance; this has to run before anything in the test touches
		// either singleton.
		for (Field field : new Field[] { HttpResponseUtils.class.getDeclaredField("httpUtils"),
				SharePreferenceUtil.class.getDeclaredField("preferenceUtil") }) {
			field.setAccessible(true);
			field.set(null, null);
		}
		// Each test gets its own server object, and the tests change its data freely.
		server = StubServer.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Idles the main looper until done is true, 10 s at most: Volley answers on its own threads. */
	protected static void waitFor(BooleanSupplier done) {
		try {
			// The loop ends as soon as done is true; on timeout it returns without failing, so the
			// caller's own assertions report the failure.
			for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
				shadowOf(getMainLooper()).idle();
				Thread.sleep(50);
			}
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		// One more idle runs callbacks that the last answer posted after done turned true.
		shadowOf(getMainLooper()).idle();
	}

	/** Logs the seeded user in through the server, storing the answer as LoginActivity does. */
	protected void login() {
		// A one-element array lets the lambda write the response; it stays null until the server
		// answers.
		final String[] answer = new String[1];
		HttpResponseUtils.getInstace(RuntimeEnvironment.getApplication()).postJson(HttpPath.LOGIN,
				HttpPostParams.getInstance().getLoginParams("13800138000", "123456"), response -> answer[0] = response);
		waitFor(() -> answer[0] != null);
		SharePreferenceUtil.getInstance(RuntimeEnvironment.getApplication()).setUser(answer[0]);
	}
}
