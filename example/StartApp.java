/*
 * Starts the stub server, builds MainActivity under Robolectric, then reads the current tab's
 * Intent from the TabHost shadow and builds that activity itself with the same Intent. Next it
 * pumps the main looper for about five seconds, so that work posted back from other threads gets
 * to run. Then it prints each tab's title, marking the current one, prints the visible texts of
 * the tab's screen depth-first, and draws its decor view into a PNG. The server is stopped in
 * finally, whatever fails in between.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.melretia.damei.R;
import com.melretia.damei.activity.MainActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/**
 * The README's start: starts stubs/server, then the app under Robolectric as a phone would:
 * MainActivity, then the current tab's activity (what TabActivity's LocalActivityManager does on a
 * device; Robolectric's TabHost shadow keeps the tab's Intent but does not start it, nor does it
 * put the tab indicators on screen, so their labels are printed). It shows the screen: prints its
 * visible texts and saves it as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		StubServer server = StubServer.start();
		try {
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			Intent tab = shadowOf(shadowOf(main.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
			// The Intent names its target only by class name, so the class is loaded by
			// reflection; asSubclass throws ClassCastException if that class is not an Activity.
			Class<? extends Activity> type = Class.forName(tab.getComponent().getClassName()).asSubclass(Activity.class);
			Activity screen = Robolectric.buildActivity(type, tab).setup().get();
			// 50 rounds of idle plus a 100 ms sleep, about 5 s in all. Each idle runs whatever
			// other threads have posted to the main looper by then, such as request callbacks that
			// fill the screen.
			for (int i = 0; i < 50; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(100);
			}
			for (int i = 1; i <= 3; i++) {
				// Tabs are looked up by the tags tab1, tab2 and tab3. The one whose tag equals the
				// host's current tag gets the (current) mark.
				TabHost.TabSpec spec = shadowOf(main.getTabHost()).getSpecByTag("tab" + i);
				View indicator = shadowOf(spec).getIndicatorAsView();
				System.out.println("tab " + ((TextView) indicator.findViewById(R.id.tvTitle)).getText()
						+ (spec.getTag().equals(main.getTabHost().getCurrentTabTag()) ? " (current)" : ""));
			}
			View root = screen.getWindow().getDecorView();
			print(root);
			// The bitmap takes the decor view's laid-out size. NATIVE graphics mode, set on the
			// class, is what makes draw paint real pixels into it.
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			// The path is relative to the working directory, and the target directory must already
			// exist or FileOutputStream throws; for PNG the quality argument has no effect.
			try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("screen saved: target/screen.png");
		} finally {
			server.stop();
		}
	}

	/**
	 * Walks the tree depth-first in child order and prints each non-empty TextView text. A view
	 * that isShown reports as hidden (itself or an ancestor not VISIBLE, or not attached) is
	 * skipped together with its whole subtree; buttons and edit fields are TextViews, so their
	 * texts print too.
	 */
	private static void print(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
