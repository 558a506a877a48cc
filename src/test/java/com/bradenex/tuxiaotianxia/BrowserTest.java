/*
 * Checks ImageBowserActivity opened from the main screen over thread 1002's three images. It
 * covers the page title while paging, the taps that hide and show the bars, downloading and
 * collecting the cached image once each, setting a cropped wallpaper, and turning to an image
 * picked in GridImageActivity. The forum, the main screen and the waiting helpers come from
 * ForumSupport.
 */
package com.bradenex.tuxiaotianxia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.bradenex.beautytu.base.ImageLoader;
import com.bradenex.beautytu.db.CollectionDBHelper;
import com.dodola.model.Catalog;
import com.nostra13.universalimageloader.core.assist.DiscCacheUtil;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import uk.co.senab.photoview.PhotoView;

public class BrowserTest extends ForumSupport {

	/**
	 * Thread 1002's three attachment URLs in page order; browse expects exactly this list as the
	 * intent's showImage extra.
	 */
	private ArrayList<String> images() {
		ArrayList<String> images = new ArrayList<String>();
		for (int i = 1; i <= 3; i++) {
			images.add(forum.getBaseUrl() + "/attachments/1002/" + i + ".png");
		}
		return images;
	}

	/** The browser as the main screen opens it, over thread 1002's three images. */
	private ImageBowserActivity browse() throws Exception {
		Intent intent = open(startMain(null), 3);
		assertEquals(images(), intent.getSerializableExtra("showImage"));
		return Robolectric.buildActivity(ImageBowserActivity.class, intent).setup().get();
	}

	private static String title(Activity browser) {
		return ((TextView) browser.findViewById(R.id.detail_title)).getText().toString();
	}

	/** The cached file of the image the browser shows, once the loader has it. */
	private static File cached(ImageBowserActivity browser, String image) throws Exception {
		// The download, collect and wallpaper steps read from the disc cache, so the test polls
		// until the loader has stored the file before using it.
		waitFor(() -> DiscCacheUtil.findInCache(image, ImageLoader.getInstance().getDiscCache()) != null);
		return DiscCacheUtil.findInCache(image, ImageLoader.getInstance().getDiscCache());
	}

	@Test
	public void pagesWithItsTitleAndTapTogglesTheBars() throws Exception {
		ImageBowserActivity browser = browse();
		// The title is the 1-based page over the count: index 0 gives "1/3", and index 2 gives
		// "3/3".
		assertEquals("1/3", title(browser));
		ViewPager pager = (ViewPager) browser.findViewById(R.id.main_flipper);
		pager.setCurrentItem(2);
		assertEquals("3/3", title(browser));
		PhotoView photo = (PhotoView) pager.getChildAt(0);
		// A tap on the view hides the title and down bars, and a tap on the photo shows them
		// again.
		photo.getOnViewTapListener().onViewTap(photo, 0, 0);
		assertEquals(View.GONE, browser.findViewById(R.id.title_bar).getVisibility());
		assertEquals(View.GONE, browser.findViewById(R.id.down).getVisibility());
		photo.getOnPhotoTapListener().onPhotoTap(photo, 0, 0);
		assertEquals(View.VISIBLE, browser.findViewById(R.id.title_bar).getVisibility());
		assertEquals(View.VISIBLE, browser.findViewById(R.id.collection).getVisibility());
	}

	@Test
	public void downloadCopiesTheCachedImageOnce() throws Exception {
		ArrayList<String> images = images();
		ImageBowserActivity browser = browse();
		File source = cached(browser, images.get(0));
		// The copy is named by the URL-encoded image URL under /sdcard/beautytu/. The finally
		// block removes it, so a later run does not start with the file already there.
		File target = new File("/sdcard/beautytu/" + URLEncoder.encode(images.get(0)));
		try {
			shadowOf(browser).clickMenuItem(R.id.item_download);
			assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(target.toPath()));
			assertTrue(ShadowToast.showedToast("下载成功，可以在/sdcard/beautytu/目录查看"));
			// The second download finds the file present and toasts that it was already
			// downloaded.
			browser.down(null);
			assertEquals("你已经下载过了，可以在/sdcard/beautytu/目录查看", ShadowToast.getTextOfLatestToast());
		} finally {
			target.delete();
		}
		ArrayList<String> missing = new ArrayList<String>();
		missing.add(forum.getBaseUrl() + "/attachments/1002/none.png");
		// An image the forum does not serve never reaches the cache, so the download fails with a
		// toast and writes no file.
		Robolectric.buildActivity(ImageBowserActivity.class, new Intent().putExtra("showImage", missing)).setup().get().down(null);
		assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
		assertFalse(new File("/sdcard/beautytu/" + URLEncoder.encode(missing.get(0))).exists());
	}

	@Test
	public void collectStoresTheImageWithItsSizeOnce() throws Exception {
		ImageBowserActivity browser = browse();
		cached(browser, images().get(0));
		shadowOf(browser).clickMenuItem(R.id.item_collection);
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		List<Catalog> collected = CollectionDBHelper.getInstance(browser).getCollectionCatalogList(true, 0);
		assertEquals(images().get(0), collected.get(0).icon);
		// The row keeps the image URL as its icon, with a size of 300 by 200 for this image.
		// Collecting it a second time toasts that it is already collected.
		assertEquals(300, collected.get(0).width);
		assertEquals(200, collected.get(0).height);
		browser.collection(null);
		assertEquals("你已收藏过了", ShadowToast.getTextOfLatestToast());

		ArrayList<String> missing = new ArrayList<String>();
		missing.add(forum.getBaseUrl() + "/attachments/1002/none.png");
		Intent intent = new Intent().putExtra("showImage", missing);
		// An image that is not in the cache cannot be collected.
		Robolectric.buildActivity(ImageBowserActivity.class, intent).setup().get().collection(null);
		assertEquals("收藏失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void wallpaperCropsTheCachedImageAndSetsTheResult() throws Exception {
		ImageBowserActivity browser = browse();
		File source = cached(browser, images().get(0));
		shadowOf(browser).clickMenuItem(R.id.item_settle_wallpaper);
		ShadowActivity.IntentForResult crop = shadowOf(browser).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(Uri.fromFile(source), crop.intent.getData());
		// The crop request names an output Uri. The test copies the source there so that a file
		// exists when the result arrives, then returns RESULT_OK; the browser then toasts success
		// and a system wallpaper bitmap is set.
		Uri output = crop.intent.getParcelableExtra("output");
		Files.copy(source.toPath(), new File(output.getPath()).toPath());
		shadowOf(browser).receiveResult(crop.intent, Activity.RESULT_OK, null);
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
		assertNotNull(shadowOf(WallpaperManager.getInstance(browser)).getBitmap(WallpaperManager.FLAG_SYSTEM));
	}

	@Test
	public void gridShowsEveryImageAndTurnsTheBrowserToTheTappedOne() throws Exception {
		ImageBowserActivity browser = browse();
		browser.share(null);
		ShadowActivity.IntentForResult toGrid = shadowOf(browser).getNextStartedActivityForResult();
		// share starts the grid for a result with request code 100. A click on the holder with
		// index 2 ends the grid with code 101, and feeding that result back turns the pager to
		// index 2.
		assertEquals(100, toGrid.requestCode);
		GridImageActivity grid = Robolectric.buildActivity(GridImageActivity.class, toGrid.intent).setup().get();
		View list = grid.findViewById(R.id.list);
		for (int i = 0; i < 3; i++) {
			final int index = i;
			assertNotNull(viewWithTag(list, tag -> tag instanceof GridImageActivity.StaggeredAdapter.ViewHolder
					&& ((GridImageActivity.StaggeredAdapter.ViewHolder) tag).index == index));
		}
		viewWithTag(list, tag -> tag instanceof GridImageActivity.StaggeredAdapter.ViewHolder
				&& ((GridImageActivity.StaggeredAdapter.ViewHolder) tag).index == 2).performClick();
		assertEquals(101, shadowOf(grid).getResultCode());
		shadowOf(browser).receiveResult(toGrid.intent, 101, shadowOf(grid).getResultIntent());
		assertEquals(2, ((ViewPager) browser.findViewById(R.id.main_flipper)).getCurrentItem());
		assertEquals("3/3", title(browser));
	}
}
