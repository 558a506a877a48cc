/*
 * Stores two strings in one private preferences file named "LAST_TIME": the list's last refresh
 * label and a share URL. Each setter writes with commit, which saves before returning.
 */
package com.bradenex.tuxiaotianxia;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesMgr {

	private static final String LAST_REFRESH_TIME = "LAST_TIME";

	public static void setRefreshTime(Context ctx, String time) {
		SharedPreferences sp = ctx.getSharedPreferences("LAST_TIME",
				Context.MODE_PRIVATE);
		sp.edit().putString("LAST_REFRESH_TIME", time).commit();
	}

	public static String getRefreshTime(Context ctx) {
		SharedPreferences sp = ctx.getSharedPreferences("LAST_TIME",
				Context.MODE_PRIVATE);
		// Returns null until setRefreshTime has stored a value.
		return sp.getString("LAST_REFRESH_TIME", null);
	}

	public static void setShareUrl(Context ctx, String url) {
		SharedPreferences sp = ctx.getSharedPreferences("LAST_TIME",
				Context.MODE_PRIVATE);
		sp.edit().putString("SHARE_URL", url).commit();
	}

	public static String getShareUrl(Context ctx) {
		SharedPreferences sp = ctx.getSharedPreferences("LAST_TIME",
				Context.MODE_PRIVATE);
		// Falls back to a built-in URL when no share URL has been saved.
		return sp.getString("SHARE_URL",
				"http://a.myapp.com/h/?from=pcaccess#id=appdetail&appid=APP_ID");
	}

}
