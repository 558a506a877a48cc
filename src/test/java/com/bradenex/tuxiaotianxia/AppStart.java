package com.bradenex.tuxiaotianxia;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.Toast;

import com.bradenex.beautytu.base.Constants;
import com.dodola.model.Catalog;

import java.io.File;
import java.time.Duration;

import me.maxwin.view.XListView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import bbs.ForumServer;

/**
 * The app's start, as Android would give it (not a test): the forum stand-in on 127.0.0.1, then
 * MainActivity from its launcher intent under Robolectric, the main looper run until the first
 * load has ended; prints the listed catalogs' titles and the toasts shown.
 * Settings: -Dfeed.url (default: the stand-in's feed), -Dforum.dir (default stubs/bbs/threads).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(AppStart.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		ForumServer forum = new ForumServer(new File(System.getProperty("forum.dir", "stubs/bbs/threads")), 0);
		Constants.URL = System.getProperty("feed.url", forum.getFeedUrl());
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
		View progress = activity.findViewById(R.id.progress);
		long end = System.currentTimeMillis() + 60000;
		while (progress.getVisibility() != View.GONE && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		System.out.println("Feed: " + Constants.URL);
		ListAdapter adapter = ((XListView) activity.findViewById(R.id.list)).getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			System.out.println("Catalog " + (i + 1) + ": " + ((Catalog) adapter.getItem(i)).title);
		}
		for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
			System.out.println("Toast: " + ReflectionHelpers.getField(Shadow.extract(toast), "text"));
		}
		forum.stop();
	}
}
