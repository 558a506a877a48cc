/*
 * Stand-in for the forum (bbs.voc.com.cn) whose RSS page is Constants.URL, which this machine
 * cannot reach: a small HTTP server on 127.0.0.1 that computes its answers from a folder of
 * threads, one sub-folder a thread, named by its thread id, holding title.txt and its images.
 * It serves the RSS 2.0 feed (newest thread first) at the path and query of Constants.URL, a page
 * for each thread whose <img src> are the absolute URLs of its images, and the images.
 * Alone: java -cp target/classes bbs.ForumServer [port] [folder]
 */
package bbs;

import com.bradenex.beautytu.base.Constants;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ForumServer implements HttpHandler {
	private static final String THREAD_PATH = "/viewthread.php";
	private static final String IMAGE_PATH = "/attachments/";

	private final File mFolder;
	private final HttpServer mServer;
	private final String mFeedPath;
	private final String mFeedQuery;

	public ForumServer(File folder, int port) throws IOException {
		mFolder = folder;
		URI feed = URI.create(Constants.URL);
		mFeedPath = feed.getPath();
		mFeedQuery = feed.getQuery();
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mServer.createContext("/", this);
		mServer.start();
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort();
	}

	public String getFeedUrl() {
		return getBaseUrl() + mFeedPath + (mFeedQuery == null ? "" : "?" + mFeedQuery);
	}

	public void stop() {
		mServer.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String path = uri.getPath();
		String query = uri.getQuery();
		try {
			if (path.equals(mFeedPath) && String.valueOf(mFeedQuery).equals(String.valueOf(query))) {
				send(exchange, 200, "application/rss+xml; charset=utf-8", feed().getBytes(StandardCharsets.UTF_8));
			} else if (path.equals(THREAD_PATH) && query != null && query.startsWith("tid=")
					&& threadFolder(query.substring(4)) != null) {
				send(exchange, 200, "text/html; charset=utf-8", page(query.substring(4)).getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith(IMAGE_PATH) && image(path) != null) {
				String type = Files.probeContentType(image(path).toPath());
				send(exchange, 200, type == null ? "image/png" : type, Files.readAllBytes(image(path).toPath()));
			} else {
				send(exchange, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} finally {
			exchange.close();
		}
	}

	private String feed() throws IOException {
		SimpleDateFormat rfc822 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
				+ "<rss version=\"2.0\"><channel><title>美图</title><link>" + getBaseUrl()
				+ "/</link><description>美图</description>\n");
		for (String tid : threadIds()) {
			File title = new File(threadFolder(tid), "title.txt");
			xml.append("<item><title>").append(escape(title(tid))).append("</title><link>")
					.append(escape(getBaseUrl() + THREAD_PATH + "?tid=" + tid))
					.append("</link><pubDate>").append(rfc822.format(new Date(title.lastModified())))
					.append("</pubDate></item>\n");
		}
		return xml.append("</channel></rss>\n").toString();
	}

	private String page(String tid) throws IOException {
		StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>")
				.append(escape(title(tid))).append("</title></head><body><h1>")
				.append(escape(title(tid))).append("</h1>\n");
		for (String name : images(tid)) {
			html.append("<p><img src=\"").append(getBaseUrl()).append(IMAGE_PATH).append(tid)
					.append('/').append(name).append("\" /></p>\n");
		}
		return html.append("</body></html>\n").toString();
	}

	/** Thread ids, newest (highest) first. */
	private List<String> threadIds() {
		List<String> ids = new ArrayList<String>();
		File[] folders = mFolder.listFiles();
		for (File folder : folders == null ? new File[0] : folders) {
			if (folder.isDirectory() && folder.getName().matches("\\d+")) {
				ids.add(folder.getName());
			}
		}
		Collections.sort(ids, (a, b) -> Long.compare(Long.parseLong(b), Long.parseLong(a)));
		return ids;
	}

	private File threadFolder(String tid) {
		return threadIds().contains(tid) ? new File(mFolder, tid) : null;
	}

	private String title(String tid) throws IOException {
		return new String(Files.readAllBytes(new File(threadFolder(tid), "title.txt").toPath()),
				StandardCharsets.UTF_8).trim();
	}

	private List<String> images(String tid) {
		List<String> names = new ArrayList<String>();
		String[] files = threadFolder(tid).list();
		for (String name : files == null ? new String[0] : files) {
			if (!name.equals("title.txt")) {
				names.add(name);
			}
		}
		Collections.sort(names);
		return names;
	}

	/** The image file that /attachments/<tid>/<name> names, or null. */
	private File image(String path) {
		String[] parts = path.substring(IMAGE_PATH.length()).split("/");
		if (parts.length != 2 || threadFolder(parts[0]) == null
				|| !images(parts[0]).contains(parts[1])) {
			return null;
		}
		return new File(threadFolder(parts[0]), parts[1]);
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;");
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] bytes)
			throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		File folder = new File(args.length > 1 ? args[1] : "stubs/bbs/threads");
		ForumServer server = new ForumServer(folder, port);
		System.out.println("feed: " + server.getFeedUrl());
	}
}
