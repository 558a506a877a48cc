/*
 * Tests parts of the app that need no forum: paging in the three database helpers,
 * BeautyFragment's view, and Config's pixel conversions. The helper singletons are reset here
 * since this class does not extend ForumSupport.
 */
package com.bradenex.tuxiaotianxia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.bradenex.beautytu.base.Config;
import com.bradenex.beautytu.db.CatalogDBHelper;
import com.bradenex.beautytu.db.CollectionDBHelper;
import com.bradenex.beautytu.db.CountDBHelper;
import com.bradenex.beautytu.ui.fragment.BeautyFragment;
import com.dodola.model.Catalog;

import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {

	/**
	 * Twelve rows get ids 1 to 12 in insert order; true with any id gives the first page, ids 12
	 * down to 3, and false with an id gives up to ten rows below it: 2 and 1 below 3, none below
	 * 1.
	 */
	private static void assertPagesById(Consumer<Catalog> insert, BiFunction<Boolean, Integer, List<Catalog>> page) {
		for (int i = 1; i <= 12; i++) {
			Catalog catalog = new Catalog();
			catalog.icon = "http://127.0.0.1/" + i + ".png";
			insert.accept(catalog);
		}
		List<Catalog> first = page.apply(true, 0);
		assertEquals(10, first.size());
		assertEquals(12, first.get(0).id);
		assertEquals(3, first.get(9).id);
		List<Catalog> next = page.apply(false, 3);
		assertEquals(2, next.size());
		assertEquals(2, next.get(0).id);
		assertEquals(0, page.apply(false, 1).size());
	}

	@Test
	public void helpersPageTenNewestFirstBelowTheGivenId() {
		Context context = RuntimeEnvironment.getApplication();
		// Cleared so getInstance builds each helper anew for this test's application.
		for (Class<?> helper : new Class<?>[] {CatalogDBHelper.class, CollectionDBHelper.class, CountDBHelper.class}) {
			ReflectionHelpers.setStaticField(helper, "instance", null);
		}
		CatalogDBHelper catalogs = CatalogDBHelper.getInstance(context);
		assertPagesById(catalogs::insert, catalogs::getCatalogList);
		CollectionDBHelper collection = CollectionDBHelper.getInstance(context);
		assertPagesById(collection::insertCollection, collection::getCollectionCatalogList);
		CountDBHelper counts = CountDBHelper.getInstance(context);
		assertPagesById(counts::insertCollection, counts::getCollectionCatalogList);
	}

	@Test
	public void beautyFragmentShowsItsLayout() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		BeautyFragment fragment = new BeautyFragment();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		// Runs the commit now, so the fragment's view exists before the check.
		activity.getSupportFragmentManager().executePendingTransactions();
		assertNotNull(fragment.getView());
	}

	@Test
	public void pixelsScaleOnlyOnDenseWideScreens() {
		// At density 1.5 and 480 wide, 10 dip is 15 px and 16 px is 10 dip, 10.67 cut down; at 320
		// wide both values pass unchanged.
		Config.DENSITY = 1.5f;
		Config.EXACT_SCREEN_WIDTH = 480;
		assertEquals(15, Config.getPx(10));
		assertEquals(10, Config.getDip(16));
		Config.EXACT_SCREEN_WIDTH = 320;
		assertEquals(10, Config.getPx(10));
		assertEquals(16, Config.getDip(16));
	}
}
