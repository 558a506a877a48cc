package com.bradenex.tuxiaotianxia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.bradenex.beautytu.base.Constants;
import com.bradenex.beautytu.base.ImageLoader;
import com.bradenex.beautytu.controller.TaskManager;
import com.bradenex.beautytu.db.CatalogDBHelper;
import com.bradenex.beautytu.db.CollectionDBHelper;
import com.bradenex.beautytu.db.CountDBHelper;
import com.dodola.model.Catalog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import me.maxwin.view.XListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import bbs.ForumServer;

/** Each test: a fresh app, the forum stand-in over a copy of stubs/bbs/threads. */
@RunWith(RobolectricTestRunner.class)
public abstract class ForumSupport {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();
	protected File threads;
	protected ForumServer forum;

	@Before
	public void startForum() throws Exception {
		for (Class<?> helper : new Class<?>[] {CatalogDBHelper.class, CollectionDBHelper.class, CountDBHelper.class}) {
			ReflectionHelpers.setStaticField(helper, "instance", null);
		}
		threads = temp.newFolder("threads");
		for (File thread : new File("stubs/bbs/threads").listFiles()) {
			copy(thread, new File(threads, thread.getName()));
		}
		forum = new ForumServer(threads, 0);
		Constants.URL = forum.getFeedUrl();
	}

	/**
	 * Waits until the app's background work of this test (TaskManager's pool, the image loader,
	 * AsyncTask's serial executor) has ended, so that none of it reaches the next test's helpers.
	 */
	@After
	public void stopForum() throws Exception {
		ExecutorService pool = ReflectionHelpers.getField(TaskManager.getInstance(), "mExe");
		pool.shutdown();
		ReflectionHelpers.setStaticField(TaskManager.class, "mTaskManager", null);
		Object engine = ReflectionHelpers.getField(ImageLoader.getInstance(), "engine");
		ExecutorService distributor = ReflectionHelpers.getField(engine, "taskDistributor");
		distributor.shutdown();
		awaitTermination(distributor);
		ImageLoader.getInstance().destroy();
		awaitTermination(ReflectionHelpers.getField(engine, "taskExecutor"));
		awaitTermination(ReflectionHelpers.getField(engine, "taskExecutorForCachedImages"));
		awaitTermination(pool);
		CountDownLatch serial = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(serial::countDown);
		assertTrue("AsyncTask still running", serial.await(30, TimeUnit.SECONDS));
		forum.stop();
	}

	private static void awaitTermination(ExecutorService executor) throws InterruptedException {
		assertTrue("background work still running", executor.awaitTermination(30, TimeUnit.SECONDS));
	}

	/** A new thread in the forum's folder: its title and the images of thread 1001. */
	protected void addThread(String tid, String title) throws Exception {
		File thread = new File(threads, tid);
		copy(new File(threads, "1001"), thread);
		Files.write(new File(thread, "title.txt").toPath(), title.getBytes("utf-8"));
	}

	private static void copy(File from, File to) throws Exception {
		to.mkdirs();
		for (File file : from.listFiles()) {
			Files.copy(file.toPath(), new File(to, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	/** Runs the main looper until the condition holds, at most 30 s. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** The first view under root whose tag matches. */
	protected static View viewWithTag(View root, Predicate<Object> tag) {
		if (tag.test(root.getTag())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = viewWithTag(((ViewGroup) root).getChildAt(i), tag);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps the catalog at this position of the main list; the activity that it started, or null. */
	protected static Intent open(MainActivity activity, int position) {
		View list = activity.findViewById(R.id.list);
		Catalog catalog = (Catalog) ((XListView) list).getAdapter().getItem(position);
		viewWithTag(list, tag -> tag instanceof MainActivity.StaggeredAdapter.ViewHolder
				&& ((MainActivity.StaggeredAdapter.ViewHolder) tag).catalog == catalog).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	/** MainActivity from the launcher, run until its first load has ended. */
	protected MainActivity startMain(Intent intent) throws InterruptedException {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		View progress = activity.findViewById(R.id.progress);
		waitFor(() -> progress.getVisibility() == View.GONE);
		return activity;
	}
}
