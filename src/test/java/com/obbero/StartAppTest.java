/*
 * Starts the app as the launcher would and checks which screen a first and a later open reach.
 * start resolves the package's launch intent, builds that activity, then builds whatever activity
 * it started next and makes it visible. It prints every visible non-empty text of that screen to
 * stdout and renders its decor view into a PNG in target/ named after the argument. NATIVE
 * graphics mode is what gives the bitmap real pixels.
 */
package com.obbero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbero.KeepCoolProject.MainActivity;
import com.obbero.keepcool.model.UserInfoBean;
import com.obbero.login.GuidePageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as a device's launcher does (the manifest's launcher activity, then the screen it
 * opens), prints what that screen shows and writes its picture to target/. The README's start
 * command runs this class.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest extends AppTestBase {

	@Test
	public void firstOpenShowsTheGuideOnce() throws Exception {
		// The first open must reach the guide page and also clear the first-open flag, so the next
		// start skips it.
		assertEquals(GuidePageActivity.class, start("first-open").getClass());
		assertFalse(UserInfoBean.getInstance().isFirstOpen());
	}

	@Test
	public void laterStartShowsMainActivity() throws Exception {
		// The flag is cleared before start, so the launcher goes on to MainActivity instead.
		UserInfoBean.getInstance().setFirstOpen(false);
		assertEquals(MainActivity.class, start("start").getClass());
	}

	static Activity start(String picture) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// getLaunchIntentForPackage resolves the manifest's launcher activity. If there is none it
		// returns null and the next line fails.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity launcher = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup().get();
		// This is the intent the launcher started during setup. If the launcher started nothing it
		// is null and next.getComponent() throws.
		Intent next = shadowOf(launcher).getNextStartedActivity();
		// visible() attaches the window so the decor view is laid out with a real size.
		// createBitmap throws on a zero width or height.
		Activity screen = Robolectric.buildActivity(
				Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
				.setup().visible().get();
		View root = screen.getWindow().getDecorView();
		System.out.println("== " + screen.getClass().getSimpleName() + " shows:");
		printTexts(root);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// target/ must already exist; otherwise FileOutputStream throws.
		File png = new File("target", picture + ".png");
		FileOutputStream out = new FileOutputStream(png);
		// PNG is lossless, so the quality argument of 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("== picture: " + png.getAbsolutePath());
		return screen;
	}

	/**
	 * Walks the tree depth-first and skips whole subtrees that are not VISIBLE. It prints every
	 * TextView with text, and buttons and edit fields count because they are TextView subclasses.
	 */
	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
