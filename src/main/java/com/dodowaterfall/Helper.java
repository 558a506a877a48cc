/*
 * Fetches a page through HttpConnection as UTF-8 text and copies the src of every img tag into a
 * Catalog. It also checks whether a network connection is active.
 */
package com.dodowaterfall;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dodola.model.Catalog;
import com.bradenex.beautytu.net.HttpConnection;
import com.bradenex.beautytu.net.HttpDataService;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.client.ClientProtocolException;

public class Helper {

	/**
	 * Captures a quoted src value inside one img tag, in any letter case. Whitespace must come
	 * right before src, so data-src does not match, and neither do unquoted values. Example: <IMG
	 * alt='a' src="x.png"> gives x.png.
	 */
	private static final Pattern IMAGE_PATTERN = Pattern.compile(
			"<img[^>]*?\\ssrc\\s*=\\s*[\"']([^\"']+)[\"']", Pattern.CASE_INSENSITIVE);

	/**
	 * 判断是否有网络连接
	 */
	public static boolean checkConnection(Context context) {
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connManager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 获取页面内容; an empty answer gives "".
	 */
	public static String getStringFromUrl(String url) throws ClientProtocolException, IOException {
		byte[] data = HttpConnection.getRequest(HttpDataService.getGETCTWap(url)).getByteArray();
		// A null body gives "", in which getStringFromUrl2 finds no images.
		return data == null ? "" : new String(data, "utf-8");
	}

	/**
	 * 获取帖子页面中的图片: fills catalog.imagelists with the page's image URLs in page order,
	 * and catalog.linkContent with the same URLs joined by "#".
	 */
	public static void getStringFromUrl2(String link, Catalog catalog)
			throws ClientProtocolException, IOException {
		Matcher matcher = IMAGE_PATTERN.matcher(getStringFromUrl(link));
		StringBuilder linkContent = new StringBuilder();
		while (matcher.find()) {
			String image = matcher.group(1);
			// Adds to whatever imagelists already holds.
			catalog.imagelists.add(image);
			if (linkContent.length() != 0) {
				linkContent.append("#");
			}
			linkContent.append(image);
		}
		catalog.linkContent = linkContent.toString();
	}
}
