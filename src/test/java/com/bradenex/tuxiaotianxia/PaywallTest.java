package com.bradenex.tuxiaotianxia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import mm.purchasesdk.Purchase;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class PaywallTest extends ForumSupport {

	private static HashMap<String, String> paid(String paycode) {
		HashMap<String, String> answer = new HashMap<String, String>();
		answer.put("Paycode", paycode);
		return answer;
	}

	@Test
	public void freeCatalogsOpenThenThePurchaseStaysUnpaidUntilPaid() throws Exception {
		// Thread 1000 has only a title and no images, and the test expects it last, at position 5.
		File empty = new File(threads, "1000");
		empty.mkdirs();
		Files.write(new File(empty, "title.txt").toPath(), "无图".getBytes("utf-8"));
		MainActivity activity = startMain(null);
		assertNull(open(activity, 5));
		assertTrue(ShadowToast.showedToast("图集有问题，请浏览其它精彩图集"));
		for (int i = 0; i < Utils.FREE_NUMBER; i++) {
			Intent browser = open(activity, i);
			assertEquals(ImageBowserActivity.class.getName(), browser.getComponent().getClassName());
			assertFalse(((java.util.List<?>) browser.getSerializableExtra("showImage")).isEmpty());
		}
		// Reopening position 0 still works after the free opens are spent, while the unopened
		// position 3 is refused.
		assertNotNull(open(activity, 0));
		assertNull(open(activity, 3));

		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("商城", alert.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		// Confirming the shop button brings a list of seven pay choices, the third preselected;
		// confirming that sets paycode, yet position 3 stays refused until billing answers.
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != alert);
		AlertDialog select = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(7, select.getListView().getCount());
		assertEquals(2, select.getListView().getCheckedItemPosition());
		select.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> MainActivity.paycode != null);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNull(open(activity, 3));

		// Answer code 102 with pay code 3 lets position 3 open but not position 4.
		new IAPListener(activity, new IAPHandler(activity)).onBillingFinish(102, paid(MainActivity.LEASE_PAYCODE3));
		assertNotNull(open(activity, 3));
		assertNull(open(activity, 4));
	}

	@Test
	public void onlyPaidAnswersGrant() throws Exception {
		MainActivity activity = startMain(null);
		IAPListener listener = new IAPListener(activity, new IAPHandler(activity));
		// free0 is asked twice and still passes: a key already counted takes no new free slot.
		assertTrue(Utils.isExistFreeNumber(activity, "free0"));
		for (int i = 0; i < Utils.FREE_NUMBER; i++) {
			assertTrue(Utils.isExistFreeNumber(activity, "free" + i));
		}
		assertFalse(Utils.isExistFreeNumber(activity, "free" + Utils.FREE_NUMBER));

		// An unpaid code and an answer without a pay code both grant nothing.
		listener.onBillingFinish(Purchase.BILLING_UNPAID, paid(MainActivity.LEASE_PAYCODE7));
		listener.onBillingFinish(102, new HashMap<String, String>());
		assertFalse(Utils.isExistPlayNumber(activity, "a"));

		// With a null answer the pay code comes from MainActivity.paycode; pay code 4 then admits
		// keys a and b, a twice, but not c.
		MainActivity.paycode = MainActivity.LEASE_PAYCODE4;
		listener.onBillingFinish(810, null);
		assertTrue(Utils.isExistPlayNumber(activity, "a"));
		assertTrue(Utils.isExistPlayNumber(activity, "a"));
		assertTrue(Utils.isExistPlayNumber(activity, "b"));
		assertFalse(Utils.isExistPlayNumber(activity, "c"));

		// Pay code 1 admits all twenty new keys.
		listener.onBillingFinish(1001, paid(MainActivity.LEASE_PAYCODE1));
		for (int i = 0; i < 20; i++) {
			assertTrue(Utils.isExistPlayNumber(activity, "unlimited" + i));
		}
	}
}
