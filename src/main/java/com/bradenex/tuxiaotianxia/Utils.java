package com.bradenex.tuxiaotianxia;

import android.content.Context;
import android.content.SharedPreferences;

import com.bradenex.beautytu.db.CountDBHelper;

/**
 * 图集浏览次数: the free quota and the paid allowance. A catalog opened on either is counted by
 * its icon in CountDBHelper once; a counted catalog uses no more of them.
 */
public class Utils {
	/** 免费浏览的图集数 */
	public static final int FREE_NUMBER = 3;

	private static final String PREFS = "PLAY_NUMBER";
	private static final String FREE_USED = "FREE_USED";
	private static final String PLAY_TYPE = "PLAY_TYPE";
	private static final String PLAY_NUMBER = "PLAY_NUMBER";

	public static boolean isExistFreeNumber(Context context, String icon) {
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		int used = sp.getInt(FREE_USED, 0);
		if (used >= FREE_NUMBER) {
			return false;
		}
		if (count(context, icon)) {
			sp.edit().putInt(FREE_USED, used + 1).commit();
		}
		return true;
	}

	public static boolean isExistPlayNumber(Context context, String icon) {
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if (sp.getInt(PLAY_TYPE, 0) < 0) {
			count(context, icon);
			return true;
		}
		int number = sp.getInt(PLAY_NUMBER, 0);
		if (number <= 0) {
			return false;
		}
		if (count(context, icon)) {
			sp.edit().putInt(PLAY_NUMBER, number - 1).commit();
		}
		return true;
	}

	/**
	 * 记录购买: a negative type (pay codes 01, 02) allows unlimited viewing, a positive n adds n
	 * catalogs to the allowance.
	 */
	public static void setPlayTypeAndNumber(Context context, int type) {
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if (type < 0) {
			sp.edit().putInt(PLAY_TYPE, type).commit();
		} else {
			sp.edit().putInt(PLAY_NUMBER, sp.getInt(PLAY_NUMBER, 0) + type).commit();
		}
	}

	/** Counts the catalog unless it is counted already; true when it was new. */
	private static boolean count(Context context, String icon) {
		CountDBHelper helper = CountDBHelper.getInstance(context);
		if (helper.isExist(icon) != 0) {
			return false;
		}
		helper.insertCollection(icon);
		return true;
	}
}
