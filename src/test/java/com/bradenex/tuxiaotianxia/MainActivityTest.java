package com.bradenex.tuxiaotianxia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListAdapter;

import com.bradenex.beautytu.base.Constants;
import com.bradenex.beautytu.db.CatalogDBHelper;
import com.dodola.model.Catalog;
import com.umeng.fb.FeedbackAgent;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends ForumSupport {

	/**
	 * Fetched again on every call, so it reads whichever adapter the list holds at that moment.
	 */
	private static ListAdapter adapter(MainActivity activity) {
		return ((XListView) activity.findViewById(R.id.list)).getAdapter();
	}

	private static List<String> titles(MainActivity activity) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < adapter(activity).getCount(); i++) {
			titles.add(((Catalog) adapter(activity).getItem(i)).title);
		}
		return titles;
	}

	@Test
	public void firstLoadListsTheFeedThenTheDatabase() throws Exception {
		MainActivity first = startMain(null);
		assertEquals(List.of("春日花海", "古城夜景", "橘子洲头的烟花", "岳麓山秋色", "湘江边的晨光"), titles(first));
		Catalog catalog = (Catalog) adapter(first).getItem(3);
		assertEquals(3, catalog.imagelists.size());
		assertEquals(forum.getBaseUrl() + "/attachments/1002/1.png", catalog.icon);

		// With the server stopped, the second start can only list what the first one stored in the
		// database; the titles are compared as a set, not in order.
		forum.stop();
		MainActivity second = startMain(null);
		List<String> titles = titles(second);
		assertEquals(5, titles.size());
		assertTrue(titles.containsAll(titles(first)));
		assertEquals(3, ((Catalog) adapter(second).getItem(titles.indexOf("岳麓山秋色"))).imagelists.size());
	}

	@Test
	public void refreshPutsNewThreadsOnTopAndSavesTheTime() throws Exception {
		MainActivity activity = startMain(null);
		waitFor(() -> ShadowToast.showedToast("暂无最新美图"));
		// The thread is added after this toast and reaches the list only through the refresh
		// started by hand below.
		addThread("1006", "新的美图");
		((XListView) activity.findViewById(R.id.list)).startRefresh();
		waitFor(() -> adapter(activity).getCount() == 6);
		assertEquals("新的美图", titles(activity).get(0));
		assertNotNull(SharedPreferencesMgr.getRefreshTime(activity));
	}

	@Test
	public void loadMoreBringsOlderCatalogsUntilNoneAreLeft() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		for (int i = 1; i <= 12; i++) {
			Catalog catalog = new Catalog();
			catalog.title = "图集" + i;
			catalog.link = "http://127.0.0.1/" + i;
			catalog.icon = catalog.linkContent = "http://127.0.0.1/" + i + ".png";
			CatalogDBHelper.getInstance(context).insert(catalog);
		}
		// The server keeps the feed path it read when it was built, so this URL gets its 404
		// answer and the list comes only from the twelve rows above.
		Constants.URL = forum.getBaseUrl() + "/none";
		MainActivity activity = startMain(null);
		// Pages hold ten rows, highest id first: 图集12 down to 图集3, then 图集2 and 图集1, then no rows
		// and the end toast.
		assertEquals(10, adapter(activity).getCount());
		assertEquals("图集12", titles(activity).get(0));
		activity.onLoadMore();
		waitFor(() -> adapter(activity).getCount() == 12);
		assertEquals("图集1", titles(activity).get(11));
		activity.onLoadMore();
		waitFor(() -> ShadowToast.showedToast("美图加载完毕"));
	}

	@Test
	public void coverSizesAreStoredAndUsedByTheNextListing() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		startMain(null);
		// Waits until a cover size is stored for each catalog on the first database page.
		waitFor(() -> {
			for (Catalog catalog : CatalogDBHelper.getInstance(context).getCatalogList(true, 0)) {
				if (catalog.width == 0) {
					return false;
				}
			}
			return true;
		});
		MainActivity next = startMain(null);
		int index = titles(next).indexOf("春日花海");
		Catalog catalog = (Catalog) adapter(next).getItem(index);
		assertEquals(220, catalog.width);
		assertEquals(330, catalog.height);
		// Measured 200 pixels wide with free height, the cover keeps the 220:330 ratio, so a cover
		// 200 wide would be 300 high.
		View item = adapter(next).getView(index, null, (XListView) next.findViewById(R.id.list));
		item.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		View cover = item.findViewById(R.id.news_pic);
		assertEquals(cover.getMeasuredWidth() * 330 / 220, cover.getMeasuredHeight());
	}

	@Test
	public void billingIsSetUpAtStart() throws Exception {
		startMain(null);
		// Polled, as the billing result may come after the first load has ended.
		waitFor(() -> ShadowToast.showedToast("初始化结果：初始化成功"));
	}

	@Test
	public void collectionButtonOpensTheCollection() throws Exception {
		MainActivity activity = startMain(null);
		// Called with a null view, so this holds only while the handler ignores its argument.
		activity.collection(null);
		assertEquals(CollectionActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void feedbackMenuReachesFeedbackAgent() throws Exception {
		MainActivity activity = startMain(null);
		// The menu click waits for the agent; the FeedbackAgent stub only logs the call under its
		// tag.
		waitFor(() -> activity.agent != null);
		shadowOf(activity).clickMenuItem(R.id.item_feedback);
		assertTrue(ShadowLog.getLogsForTag(FeedbackAgent.TAG).stream()
				.anyMatch(log -> log.msg.startsWith("startFeedbackActivity")));
	}

	@Test
	public void updateUrlOpensOnlyWebLinks() throws Exception {
		Intent launch = new Intent().putExtra("UPDATE_URL", "http://127.0.0.1/app.apk");
		MainActivity activity = startMain(launch);
		// getNextStartedActivity removes what it returns, so each check sees only what the latest
		// step started.
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertTrue(view.hasCategory(Intent.CATEGORY_BROWSABLE));
		activity.onNewIntent(new Intent().putExtra("UPDATE_URL", "file:///sdcard/app.apk"));
		assertNull(shadowOf(activity).getNextStartedActivity());
		activity.onNewIntent(new Intent().putExtra("UPDATE_URL", "https://127.0.0.1/app.apk"));
		assertEquals("https://127.0.0.1/app.apk", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void backTwiceExits() throws Exception {
		MainActivity activity = startMain(null);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(ShadowToast.showedToast("再按一次退出应用"));
		assertFalse(activity.isFinishing());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void wifiAdviceShowsOnlyOffWifi() throws Exception {
		// The advice is expected on Robolectric's default network; reset clears the toast record
		// for the second start.
		startMain(null);
		assertTrue(ShadowToast.showedToast("建议使用Wifi,速度快,省流量"));
		ShadowToast.reset();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(null,
				ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
		startMain(null);
		assertFalse(ShadowToast.showedToast("建议使用Wifi,速度快,省流量"));
	}
}
