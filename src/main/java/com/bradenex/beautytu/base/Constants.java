/*
 * Collects app-wide values: a version string, a broadcast action name, web addresses, storage
 * paths and the image disc-cache size.
 */
package com.bradenex.beautytu.base;

public class Constants {
	
	/** 客户端版本 */
	public static String CLIENT_VERSION = "1.3";
	public static final int  SCALE_SIZE = 4;
	public static final String GET_IMAGE_ACTION = "com.bradenex.meinvtieba.GET_IMAGE_SIZE";
	public static final String SHARE_URL = "http://a.myapp.com/h/?from=pcaccess#id=appdetail&appid=10309559";
	public static String URL = "http://bbs.voc.com.cn/rss.php?fid=83";
	public static final String DOWNLOAD_PATH = "/sdcard/beautytu/";
	/**
	 * 1024 * 1024 * 2000 is 2,097,152,000 bytes, just under the int maximum of 2,147,483,647.
	 */
	public static final int CACHE_DISC_SIZE = 1024 * 1024 * 2000;
	public static final String CACHE_PATH = "beautytu/img-cache";
	
	public static final String YOUMI_appSecret = "YOUR_YOUMI_APP_SECRET";
	public static final String YOUMI_appId ="YOUR_YOUMI_APP_ID";
}
