/*
 * Starts the stub server and launches the manifest's launcher activity, the way a device would.
 * After the first loads finish, it dumps every visible text and renders the screen, plus any
 * dialog still showing, into one bitmap saved as target/start.png. draw measures, lays out and
 * paints a view centred on the canvas, and print walks the view tree to list the visible non-empty
 * texts.
 */
package com.tl.tianli100;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tl.TestSupport;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start (README): the stub server, then the manifest's launcher activity; once the first loads
 * are done it prints the texts on the screen and writes target/start.png. Not part of mvn test (its
 * name is no test name): mvn test -Dtest=StartScreen
 */
@RunWith(TestSupport.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartScreen {
	@Test
	public void start() throws Exception {
		TestSupport.startServer();
		Context app = RuntimeEnvironment.getApplication();
		// The launcher activity is read from the manifest at run time rather than named here.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity a = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup().get();
		// The load check is repeated after the pause, because the image fetches that start once
		// the lists fill must also finish.
		MainActivityTest.loaded();
		Thread.sleep(1000); // the images the lists fetch
		MainActivityTest.loaded();

		DisplayMetrics m = app.getResources().getDisplayMetrics();
		// The w360dp-h640dp-xhdpi qualifiers give a scale of 2, so the bitmap is 720 by 1280
		// pixels.
		Bitmap shot = Bitmap.createBitmap(m.widthPixels, m.heightPixels, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(shot);
		System.out.println("== " + a.getClass().getSimpleName());
		// EXACTLY makes the window's decor view fill the whole canvas, while AT_MOST lets a dialog
		// wrap its content so that it can be centred over the screen.
		draw(a.getWindow().getDecorView(), canvas, MeasureSpec.EXACTLY);
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing()) {
				System.out.println("== dialog");
				draw(d.getWindow().getDecorView(), canvas, MeasureSpec.AT_MOST);
			}
		// The PNG is written under target, which the build's output folder holds.
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/start.png");
	}

	/** Prints the view's shown texts, then draws it (a dialog centred) onto the canvas. */
	private static void draw(View view, Canvas canvas, int mode) {
		print(view);
		int w = canvas.getWidth(), h = canvas.getHeight();
		view.measure(MeasureSpec.makeMeasureSpec(w, mode), MeasureSpec.makeMeasureSpec(h, mode));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		canvas.save();
		// The offsets centre the view. The full-screen decor view gets 0, and a dialog 600 pixels
		// wide on a 720 canvas is shifted by (720-600)/2 = 60.
		canvas.translate((w - view.getMeasuredWidth()) / 2, (h - view.getMeasuredHeight()) / 2);
		view.draw(canvas);
		canvas.restore();
	}

	private static void print(View view) {
		// A view that is not visible is skipped along with all of its children, so hidden texts
		// are not printed.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).length() > 0)
			System.out.println(((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
