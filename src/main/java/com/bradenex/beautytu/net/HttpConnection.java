/*
 * Runs blocking HTTP requests, each on a new Apache DefaultHttpClient, and packs the reply into an
 * HttpData. getRequest and both POST methods log the request headers, execute with connect and
 * socket timeouts, and read the body only on status 200. printResponseHeader copies two custom
 * length headers into the HttpData during getRequest. The body readers differ: retrieveInputStream
 * and ImageInputStream copy raw bytes, while gzipInputStream decompresses gzip when the entity
 * declares it and rebuilds the text line by line. Every request is aborted in finally, after any
 * body has been read into memory.
 */
package com.bradenex.beautytu.net;

import android.util.Log;

import com.bradenex.beautytu.exception.NetWorkException;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpConnection {

	/**
	 * Set as the connection timeout in the POST methods, but the same key is set to 30000 on the
	 * client's parameters right after, so the later value is the one in effect.
	 */
	public static final int HTTP_TIMEOUT = 20*1000;
	/**
	 * Read buffer size for ImageInputStream, 10 KB per read.
	 */
	private static final int MAX_BYTE=1024 * 10;

	private static final String TAG = "HttpConnection";

	/**
	 * Milliseconds, used for both connect and socket timeouts in getRequest; image fetches and
	 * POSTs use the 30000 value below.
	 */
	public static final Integer DEFAULT_GET_REQUEST_TIMEOUT = 20000; // 请求超时

	public static final Integer DEFAULT_POST_REQUEST_TIMEOUT = 30000;

	/**
	 * Records the reply's status code, and reads the body only on 200, as postRequest does. A
	 * timeout or dropped socket is rethrown.
	 */
	public static HttpData getRequest(HttpGet httpget) throws ClientProtocolException, IOException,
			NetWorkException {

		String statusCode = null;
		HttpData httpData = new HttpData();
		try {
			// addHeader appends, so reusing the same HttpGet for a second call sends this header
			// twice.
			httpget.addHeader("Content-Type", "text/xml; charset=utf-8");

			printGetRequestHeader(httpget);
			HttpParams httpParams = new BasicHttpParams();
			HttpClient httpClient = new DefaultHttpClient(httpParams);

			httpClient.getParams().setIntParameter("http.connection.timeout",
					DEFAULT_GET_REQUEST_TIMEOUT);
			// 请求超时
			httpClient.getParams().setIntParameter("http.socket.timeout",
					DEFAULT_GET_REQUEST_TIMEOUT);

			HttpResponse response = httpClient.execute(httpget);

			// Runs before the status check, so the two custom lengths are recorded even for a
			// non-200 reply.
			printResponseHeader(response, httpData);

			// Stored as text, for example "404"; getRequest sets it for every reply that arrives.
			statusCode = response.getStatusLine().getStatusCode() + "";
			httpData.setStatusCode(statusCode);

			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				byte[] data = retrieveInputStream(response.getEntity());
				// Length is the byte count actually read, e.g. a 2048-byte body gives "2048"; a
				// body with Content-Length 0 returns null and leaves the length as "".
				if (data != null)
					httpData.setHttplength(Integer.toString(data.length));
				httpData.setByteArray(data);
				if (data != null) {
					// UTF-8 decoding here is only for the log; the stored bytes are untouched.
					Log.v(TAG, "--------Response Data "+new String(data, "utf-8"));
				} else {
					Log.v(TAG, "--------Response Data == null");
				}
			}

		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			throw e;
		} catch (SocketException e) {
			e.printStackTrace();
			throw e;
		} finally {
			// Aborting releases the connection; the body has already been copied into a byte
			// array, so nothing is lost.
			httpget.abort();
		}
		return httpData;
	}

	/**
	 * get 请求输入http请求头
	 * 
	 * @param httpget
	 */
	public static void printGetRequestHeader(HttpGet httpget) {
		// Logs the URI and then each header at verbose level.
		URI locationURI = httpget.getURI();
		Log.v("HttpConnetion", "URL=" + locationURI);

		Header[] allHeaders = httpget.getAllHeaders();
		for (int i = 0; i < allHeaders.length; i++) {
			Log.v(TAG, allHeaders[i].getName() + " :  " + allHeaders[i].getValue());
		}
	}

	/**
	 * post 请求输入HTTP请求头
	 * 
	 * @param postQuery
	 */
	public static void printPostRequestHeader(HttpPost postQuery) {
		URI locationURI = postQuery.getURI();
		Log.v("HttpConnetion", "URL=" + locationURI);

		Header[] allHeaders = postQuery.getAllHeaders();
		for (int i = 0; i < allHeaders.length; i++) {
			Log.v(TAG, allHeaders[i].getName() + " :  " + allHeaders[i].getValue());
		}
	}

	/**
	 * 输出HTTP 响应头
	 * 
	 * @param response
	 * @param data
	 */
	public static void printResponseHeader(HttpResponse response, HttpData data) {
		// Only the DCMP-content-length and Text-content-length headers are kept, matched
		// case-sensitively; HttpData parses them, so "512" becomes 512 and a value that is not a
		// number leaves the field unchanged.
		Header[] allHeaders = response.getAllHeaders();
		for (int i = 0; i < allHeaders.length; i++) {
			String headerName = allHeaders[i].getName();
			String headerValue = allHeaders[i].getValue();
			Log.d(TAG, "输出响应报头：" + headerName + " :  " + headerValue);
			if ("DCMP-content-length".equals(headerName)) {
				data.set_dcmpContentLength(headerValue);
			} else if ("Text-content-length".equals(headerName)) {
				data.set_textContentLength(headerValue);
			}
		}
	}

	/**
	 * 获取图片资源
	 * 
	 * @param httpget
	 * @throws IllegalStateException
	 * @throws IOException
	 * @throws NetWorkException
	 */
	public static byte[] getImageResource(HttpGet httpget) throws IllegalStateException, IOException,
			NetWorkException {
		// Uses the 30-second timeouts and adds no headers. A SocketTimeoutException and any other
		// IOException reach the caller; a reply other than 200 returns null.
		try {
			HttpParams params = new BasicHttpParams();

			HttpClient httpClient = new DefaultHttpClient(params);
			httpClient.getParams().setIntParameter("http.connection.timeout",
					DEFAULT_POST_REQUEST_TIMEOUT);
			httpClient.getParams().setIntParameter("http.socket.timeout",
					DEFAULT_POST_REQUEST_TIMEOUT);

			HttpResponse response = httpClient.execute(httpget);

			// An error reply gives null, not its body as the image.
			return response.getStatusLine().getStatusCode() == HttpStatus.SC_OK ? ImageInputStream(response.getEntity()) : null;

		} catch (SocketTimeoutException e) {
			throw e;
		} finally {
			httpget.abort();
		}
	}



	/**
	 * 获取网络返回的流信息
	 * 
	 * @param httpEntity
	 */
	public static byte[] retrieveInputStream(HttpEntity httpEntity) {
		// getContentLength gives -1 when the length is unknown; only an exact 0 returns null
		// early, and -1 falls through to read until end of stream. Read errors are logged and
		// yield null.
		byte[] imgbyte = null;
		try {
			InputStream in = httpEntity.getContent();
			int leng = (int) httpEntity.getContentLength();
			if (leng == 0) {
				return imgbyte;
			}
			ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
			int ch;
			byte[] tmpbyte = new byte[1024];

			while ((ch = in.read(tmpbyte)) != -1) {
				bytestream.write(tmpbyte, 0, ch);
			}

			imgbyte = bytestream.toByteArray();

			in.close();
			bytestream.close();
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "", e);
		} catch (IllegalStateException e) {
			Log.e(TAG, "", e);
		} catch (IOException e) {
			Log.e(TAG, "", e);
		}

		return imgbyte;
	}

	/**
	 * Content-Encoding can list several codings, and any element named gzip, in any case, switches
	 * to decompression. readLine drops line breaks, so a body "a\nb" comes back as the bytes of
	 * "ab". The reader and getBytes both use the platform default charset. Any failure is printed
	 * and yields null.
	 */
	protected static byte[] gzipInputStream(HttpEntity entity) {
		byte[] imgbyte = null;
		try {
			InputStream instream = entity.getContent();
			GZIPInputStream gzin = null;

			Header ceheader = entity.getContentEncoding();
			if (ceheader != null) {
				HeaderElement[] codecs = ceheader.getElements();
				for (int i = 0; i < codecs.length; i++) {
					if (codecs[i].getName().equalsIgnoreCase("gzip")) {
						gzin = new GZIPInputStream(instream);
						break;
					}
				}
			}
			InputStreamReader sin;
			if (gzin != null)
				sin = new InputStreamReader(gzin);
			else
				sin = new InputStreamReader(instream);

			BufferedReader br = new BufferedReader(sin);

			String tempbf;
			StringBuffer sb = new StringBuffer();
			while ((tempbf = br.readLine()) != null) {
				sb.append(tempbf);
			}
			br.close();
			sin.close();
			if (gzin != null)
				gzin.close();
			instream.close();
			String content = sb.toString();
			// These are re-encoded text bytes, not the raw bytes received.
			imgbyte = content.getBytes();
			return imgbyte;
		} catch (IOException e) {
			e.printStackTrace(); 
		} catch (Exception e) {
			e.printStackTrace();
		}
		return imgbyte;
	}

	/**
	 * 读取图片的响应信息
	 * 
	 * @param httpEntity
	 */
	protected static byte[] ImageInputStream(HttpEntity httpEntity) {
		// Ignores Content-Length and reads until end of stream in 10 KB chunks, so an empty body
		// gives an empty array, not null; errors give null.
		byte[] imgbyte = null;
		try {
			InputStream in = httpEntity.getContent();

			ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
			int ch;
			byte[] tmpbyte = new byte[MAX_BYTE];

			while ((ch = in.read(tmpbyte)) != -1) {
				bytestream.write(tmpbyte, 0, ch);

			}
			imgbyte = bytestream.toByteArray();
			bytestream.close();

			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return imgbyte;
	}

	/**
	 * Post 请求
	 * 
	 * @param httppost
	 * @param xml
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws NetWorkException
	 */
	public static HttpData postRequest(HttpPost httppost, String xml) throws ClientProtocolException,
			IOException, NetWorkException {

		// The body is sent as UTF-8 text. Asking for gzip lets the server compress the reply,
		// which gzipInputStream then decodes.
		HttpData httpData = new HttpData();
		try {
			httppost.addHeader("Content-Type", "text/xml; charset=utf-8");
			httppost.addHeader("Connection", "Keep-Alive");
			httppost.addHeader("User-Agent", "Openwave");
			httppost.addHeader("Accept-Encoding", "gzip");
			StringEntity stringentity = new StringEntity(xml, "UTF-8");
			httppost.setEntity(stringentity);

			printPostRequestHeader(httppost);

			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, HTTP_TIMEOUT);
			HttpClient httpClient = new DefaultHttpClient(httpParameters);

			httpClient.getParams().setIntParameter("http.connection.timeout",
					DEFAULT_POST_REQUEST_TIMEOUT);
			httpClient.getParams().setIntParameter("http.socket.timeout",
					DEFAULT_POST_REQUEST_TIMEOUT);

			HttpResponse response = httpClient.execute(httppost);
			// A null response is reported as a timeout so callers handle it like one.
			if (response == null) {
				throw new SocketTimeoutException();
			}
			// The status code is stored only for replies other than 200, so a successful reply
			// keeps HttpData's default "-1".
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				byte[] data = gzipInputStream(response.getEntity());
				httpData.setByteArray(data);
			} else {
				httpData.setStatusCode(response.getStatusLine().getStatusCode() + "");

				Log.i("info", "Server or Net exception ，http response code==：" + response.getStatusLine().getStatusCode());
			}
		} catch (SocketException e) {
			Log.e(TAG, "", e);
			// A new exception with no message is thrown; the original with its cause is only in
			// the log.
			throw new SocketException();
		} catch (SocketTimeoutException e) {
			Log.e(TAG, "", e);
			throw new SocketTimeoutException();
		} finally {

			httppost.abort();
		}

		return httpData;

	}

	/**
	 * Same flow as postRequest without the gzip request header, and the 200 body is copied raw
	 * through ImageInputStream instead of being rebuilt as text. As in postRequest, the status
	 * code is recorded only when it is not 200.
	 */
	public static HttpData postRequestCommon(HttpPost httppost, String xml) throws ClientProtocolException,
			IOException, NetWorkException {

		HttpData httpData = new HttpData();
		try {
			httppost.addHeader("Content-Type", "text/xml; charset=utf-8");
			httppost.addHeader("Connection", "Keep-Alive");
			httppost.addHeader("User-Agent", "Openwave");
			StringEntity stringentity = new StringEntity(xml, "UTF-8");
			httppost.setEntity(stringentity);

			printPostRequestHeader(httppost);

			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, HTTP_TIMEOUT);
			HttpClient httpClient = new DefaultHttpClient(httpParameters);

			httpClient.getParams().setIntParameter("http.connection.timeout",
					DEFAULT_POST_REQUEST_TIMEOUT);
			httpClient.getParams().setIntParameter("http.socket.timeout",
					DEFAULT_POST_REQUEST_TIMEOUT);

			HttpResponse response = httpClient.execute(httppost);
			if (response == null) {
				throw new SocketTimeoutException();
			}
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				byte[] data = ImageInputStream(response.getEntity());
				httpData.setByteArray(data);

			} else {
				httpData.setStatusCode(response.getStatusLine().getStatusCode() + "");

				Log.i("info", "Server or Net exception ，http response code==：" + response.getStatusLine().getStatusCode());
			}
		} catch (SocketException e) {
			Log.e(TAG, "", e);
			throw new SocketException();
		} catch (SocketTimeoutException e) {
			Log.e(TAG, "", e);
			throw new SocketTimeoutException();
		} finally {

			httppost.abort();
		}

		return httpData;

	}

}
