package cn.melrivio.fyc;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.melrivio.fyc.activity.LauncherActivity;
import server.FycServer;

/** The start: the host's part. Starts the stand-in backend, launches the app and prints the screen reached. */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() {
		FycServer.start();
		Activity a = Screens.follow(Screens.launch(LauncherActivity.class, new Intent(Intent.ACTION_MAIN)), 3000);
		// Nothing is asserted. The output only shows which screen the launch settles on, and its
		// texts.
		System.out.println("Screen reached: " + a.getClass().getSimpleName());
		System.out.println("Texts: " + Screens.texts(a));
	}
}
