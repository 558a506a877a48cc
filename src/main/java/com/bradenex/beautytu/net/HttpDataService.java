/*
 * Builds plain HttpGet and HttpPost objects for a URL and fetches the catalog with a GET to
 * Constants.URL through HttpConnection.getRequest.
 */
package com.bradenex.beautytu.net;

import android.content.Context;

import com.bradenex.beautytu.base.Constants;
import com.bradenex.beautytu.exception.NetWorkException;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;

/**
 * Http数据访问封装类
 */
public class HttpDataService {
	public static final String cmwapip = "http://10.0.0.172:80";
	public static final String cmwapip2 = "https://10.0.0.172:80";

	/**
	 * 获取 Get请求
	 * @param url 请求地址
	 */
	public static HttpGet getGETCTWap(String url) {
		// No headers or timeouts are set here; getRequest adds the Content-Type header and its
		// timeouts.
		return new HttpGet(url);
	}
	
	public static HttpPost getPOSTCTWap(String url)
    {
        return new HttpPost(url);
    }
	
	/**
	 * 获取目录信息
	 * @param context
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws NetWorkException
	 */
	public static HttpData getCatalog(Context context)
			throws ClientProtocolException, IOException,
			NetWorkException {

		HttpGet httpGet = HttpDataService.getGETCTWap(Constants.URL);

		// A reply other than 200 comes back with a null byte array, and its code is in
		// getStateCode, for the caller to check.
		return HttpConnection.getRequest(httpGet);
	}

}
