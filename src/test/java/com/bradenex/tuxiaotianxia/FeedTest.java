/*
 * Exercises the data layer against the forum server: the raw GET and POST helpers, the RSS handler
 * through each Analysis.parser input, Helper's image extraction, and CatalogTask's three modes.
 * The tasks are run synchronously and read back through isSuccess and resData.
 */
package com.bradenex.tuxiaotianxia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.bradenex.beautytu.analysis.Analysis;
import com.bradenex.beautytu.analysis.CatalogAnalysis;
import com.bradenex.beautytu.db.CatalogDBHelper;
import com.bradenex.beautytu.net.HttpConnection;
import com.bradenex.beautytu.net.HttpData;
import com.bradenex.beautytu.net.HttpDataService;
import com.bradenex.beautytu.task.CatalogTask;
import com.dodola.model.Catalog;
import com.dodowaterfall.Helper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class FeedTest extends ForumSupport {

	private final Context context = RuntimeEnvironment.getApplication();

	@SuppressWarnings("unchecked")
	private List<Catalog> run(CatalogTask task) {
		task.run();
		assertTrue(task.isSuccess);
		return (List<Catalog>) task.resData;
	}

	@Test
	public void getAndPostHelpersReachAnHttpServer() throws Exception {
		byte[] feed = HttpConnection.getRequest(HttpDataService.getGETCTWap(forum.getFeedUrl())).getByteArray();
		HttpData absent = HttpConnection.getRequest(HttpDataService.getGETCTWap(forum.getBaseUrl() + "/none"));
		// A 404 keeps its status code and gives a null body, and getImageResource gives null.
		assertEquals("404", absent.getStateCode());
		assertNull(absent.getByteArray());
		assertNull(HttpConnection.getImageResource(HttpDataService.getGETCTWap(forum.getBaseUrl() + "/none")));
		assertTrue(new String(feed, "utf-8").contains("<title>春日花海</title>"));
		// getCatalog returns the same bytes as a GET of the feed URL.
		assertArrayEquals(feed, HttpDataService.getCatalog(context).getByteArray());
		assertArrayEquals(Files.readAllBytes(new File(threads, "1001/1.png").toPath()), HttpConnection.getImageResource(
				HttpDataService.getGETCTWap(forum.getBaseUrl() + "/attachments/1001/1.png")));
		assertArrayEquals(feed, HttpConnection.postRequestCommon(HttpDataService.getPOSTCTWap(forum.getFeedUrl()), "<q/>").getByteArray());
		// postRequestCommon returns the body as the server sent it, while postRequest returns the
		// same body with every newline removed.
		assertEquals(new String(feed, "utf-8").replace("\n", ""), new String(HttpConnection.postRequest(
				HttpDataService.getPOSTCTWap(forum.getFeedUrl()), "<q/>").getByteArray(), "utf-8"));
		HttpData missing = HttpConnection.postRequest(HttpDataService.getPOSTCTWap(forum.getBaseUrl() + "/none"), "");
		assertEquals("404", missing.getStateCode());
		assertNull(missing.getByteArray());
	}

	@Test
	public void parserReadsEachItemFromAStringBytesOrAStream() throws Exception {
		// The channel's own title and link sit outside any item and must not become catalogs. The
		// escaped ampersand comes back as "&", and the second item has no pubDate, so its pubDate
		// stays null.
		String rss = "<?xml version=\"1.0\" encoding=\"utf-8\"?><rss version=\"2.0\"><channel><title>频道</title>"
				+ "<link>http://127.0.0.1/</link><item><title>甲 &amp; 乙</title><link>http://127.0.0.1/1</link>"
				+ "<pubDate>Mon, 01 Jun 2026 08:00:00 +0800</pubDate></item><item><title>丙</title>"
				+ "<link>http://127.0.0.1/2</link></item></channel></rss>";
		CatalogAnalysis[] handlers = {new CatalogAnalysis(), new CatalogAnalysis(), new CatalogAnalysis()};
		Analysis.parser(handlers[0], rss, "utf-8");
		Analysis.parser(handlers[1], rss.getBytes("utf-8"));
		Analysis.parser(handlers[2], new ByteArrayInputStream(rss.getBytes("utf-8")));
		// All three input forms must yield the same two catalogs.
		for (CatalogAnalysis handler : handlers) {
			assertEquals(2, handler.catalogList.size());
			assertEquals("甲 & 乙", handler.catalogList.get(0).title);
			assertEquals("http://127.0.0.1/1", handler.catalogList.get(0).link);
			assertEquals("Mon, 01 Jun 2026 08:00:00 +0800", handler.catalogList.get(0).pubDate);
			assertEquals("丙", handler.catalogList.get(1).title);
			assertNull(handler.catalogList.get(1).pubDate);
		}
	}

	@Test
	public void helperTakesThePageImagesInOrder() throws Exception {
		Catalog catalog = new Catalog();
		Helper.getStringFromUrl2(forum.getBaseUrl() + "/viewthread.php?tid=1002", catalog);
		String images = forum.getBaseUrl() + "/attachments/1002/";
		// Thread 1002's page yields its three attachments in page order, and linkContent joins the
		// same list with "#".
		assertEquals(List.of(images + "1.png", images + "2.png", images + "3.png"), catalog.imagelists);
		assertEquals(String.join("#", catalog.imagelists), catalog.linkContent);
	}

	@Test
	public void catalogTaskLoadsRefreshesAndPagesByType() throws Exception {
		// Type 0 lists and stores the feed's five catalogs. Type 1 then returns nothing until a
		// thread is added, and after that it returns the new thread first, with its two images.
		List<Catalog> first = run(new CatalogTask(0, context, task -> { }));
		assertEquals(5, first.size());
		assertEquals(5, CatalogDBHelper.getInstance(context).getCatalogList(true, 0).size());
		assertTrue(run(new CatalogTask(1, context, task -> { })).isEmpty());
		addThread("1006", "新的美图");
		List<Catalog> refreshed = run(new CatalogTask(1, context, task -> { }));
		assertEquals("新的美图", refreshed.get(0).title);
		assertEquals(2, refreshed.get(0).imagelists.size());
		CatalogTask more = new CatalogTask(2, context, task -> { });
		// Type 2 pages below lastCatalog: starting from id 3, it returns two catalogs, the first
		// with id 2.
		more.lastCatalog = new Catalog();
		more.lastCatalog.id = 3;
		List<Catalog> older = run(more);
		assertEquals(2, older.size());
		assertEquals(2, older.get(0).id);
	}

	@Test
	public void storedCatalogsWithoutImagesAreDropped() throws Exception {
		// Thread 1007 has a title but no images, and both stored rows start with the icon "stale".
		// Type 0 lists only 1001: it drops 1007, gives 1001 its first attachment as icon, and
		// stores 1001's joined image list as linkContent.
		new File(threads, "1007").mkdir();
		Files.write(new File(threads, "1007/title.txt").toPath(), "无图".getBytes("utf-8"));
		for (String tid : new String[] {"1007", "1001"}) {
			Catalog catalog = new Catalog();
			catalog.icon = "stale";
			catalog.link = forum.getBaseUrl() + "/viewthread.php?tid=" + tid;
			CatalogDBHelper.getInstance(context).insert(catalog);
		}
		List<Catalog> listed = run(new CatalogTask(0, context, task -> { }));
		assertEquals(1, listed.size());
		assertEquals(forum.getBaseUrl() + "/attachments/1001/1.png", listed.get(0).icon);
		Catalog stored = CatalogDBHelper.getInstance(context).getCatalogList(true, 0).get(0);
		assertEquals(String.join("#", listed.get(0).imagelists), stored.linkContent);
	}
}
