/*
 * Checks CollectionActivity over rows stored directly into CollectionDBHelper: pages of ten with
 * the newest first, the empty view, a tap that opens the browser on all collected images, and a
 * long press that deletes after a confirm. Each row's height is 100 plus its insert number, so the
 * listing order can be read from the heights.
 */
package com.bradenex.tuxiaotianxia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;

import com.bradenex.beautytu.db.CollectionDBHelper;
import com.dodola.model.Catalog;

import java.time.Duration;

import me.maxwin.view.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class CollectionTest extends ForumSupport {

	private static ListAdapter adapter(CollectionActivity activity) {
		return ((XListView) activity.findViewById(R.id.list)).getAdapter();
	}

	/**
	 * Inserts rows 1 to collected, each with thread 1001's i.png as icon and height 100+i. It then
	 * opens the screen through the intent from the main screen's collection button and waits until
	 * the progress view is gone.
	 */
	private CollectionActivity startWith(int collected) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		for (int i = 1; i <= collected; i++) {
			Catalog catalog = new Catalog();
			catalog.icon = forum.getBaseUrl() + "/attachments/1001/" + i + ".png";
			catalog.width = 100;
			catalog.height = 100 + i;
			CollectionDBHelper.getInstance(context).insertCollection(catalog);
		}
		MainActivity main = startMain(null);
		main.collection(null);
		Intent intent = shadowOf(main).getNextStartedActivity();
		CollectionActivity activity = Robolectric.buildActivity(CollectionActivity.class, intent).setup().get();
		waitFor(() -> activity.findViewById(R.id.progress).getVisibility() == View.GONE);
		return activity;
	}

	/** The image view of the collected image at this position. */
	private static View image(CollectionActivity activity, int position) {
		// The holder is matched against the same Catalog object the adapter returns, so the view
		// found belongs to that adapter item.
		Catalog catalog = (Catalog) adapter(activity).getItem(position);
		return viewWithTag(activity.findViewById(R.id.list), tag -> tag instanceof CollectionActivity.StaggeredAdapter.ViewHolder
				&& ((CollectionActivity.StaggeredAdapter.ViewHolder) tag).catalog == catalog).findViewById(R.id.news_pic);
	}

	@Test
	public void listsNewestFirstTenAPage() throws Exception {
		CollectionActivity activity = startWith(12);
		assertEquals(10, adapter(activity).getCount());
		// With 12 rows, the first page holds ten, led by row 12 (height 112). The next load adds
		// the last two, ending with row 1 (height 101), and a load past the end toasts that
		// everything is loaded.
		assertEquals(112, ((Catalog) adapter(activity).getItem(0)).height);
		activity.onLoadMore();
		waitFor(() -> adapter(activity).getCount() == 12);
		assertEquals(101, ((Catalog) adapter(activity).getItem(11)).height);
		activity.onLoadMore();
		waitFor(() -> ShadowToast.showedToast("美图加载完毕"));
	}

	@Test
	public void emptyShowsNoData() throws Exception {
		CollectionActivity activity = startWith(0);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.no_data).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.list).getVisibility());
	}

	@Test
	public void tapBrowsesAllCollectedImagesAtThatIndex() throws Exception {
		CollectionActivity activity = startWith(2);
		image(activity, 1).performClick();
		image(activity, 1).performClick();
		// Two taps still leave one image in the item's imagelists. The browser opened on position
		// 1 of two shows "2/2" and hides the share button.
		assertEquals(1, ((Catalog) adapter(activity).getItem(1)).imagelists.size());
		Intent intent = shadowOf(activity).getNextStartedActivity();
		ImageBowserActivity browser = Robolectric.buildActivity(ImageBowserActivity.class, intent).setup().get();
		assertEquals(View.INVISIBLE, browser.findViewById(R.id.share).getVisibility());
		assertEquals("2/2", ((android.widget.TextView) browser.findViewById(R.id.detail_title)).getText().toString());
	}

	/** Presses the first image for a second, lifts the finger, then confirms the delete. */
	private static void longPressAndConfirm(CollectionActivity activity) {
		View image = image(activity, 0);
		long down = SystemClock.uptimeMillis();
		// A second of idle time lets the long-press timeout fire before the finger lifts. No
		// activity may start, so the press must not also count as a tap.
		image.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		image.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(activity).getNextStartedActivity());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void longPressDeletesAfterConfirming() throws Exception {
		CollectionActivity activity = startWith(2);
		Catalog first = (Catalog) adapter(activity).getItem(0);
		longPressAndConfirm(activity);
		assertEquals(1, adapter(activity).getCount());
		// The deleted row's id is gone from the store, not only from the list.
		assertTrue(CollectionDBHelper.getInstance(activity).getCollectionCatalogList(true, 0).stream()
				.noneMatch(catalog -> catalog.id == first.id));
		longPressAndConfirm(activity);
		// Once both rows are deleted, a further load reports the end.
		activity.onLoadMore();
		waitFor(() -> ShadowToast.showedToast("美图加载完毕"));
	}
}
