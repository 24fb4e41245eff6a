/*
 * Stand-in for the operator's news server (hosts news-latest.example and news-revoke.example),
 * which can't be reached from here. It serves, on port 80 of the address that the hosts file
 * (-Djdk.net.hosts.file=stubs/hosts) gives news-latest.example:
 *   /news/get_latest_news_byxml              every news item of the data file that is not a revocation
 *                                            and that no "delete" revocation withdraws
 *   /news/get_latest_news_byxml/ALL/<date>/  those published after <date> ("yyyy-MM-dd HH:mm:ss")
 *   /news/get_revoked_news_byxml             the revocations (items with a revoke_action)
 *   /news/images/<file>                      the files of the data file's images folder
 * The data file is read on every request: a <news_data images="folder"> root holding <news>
 * items with the tags the app reads (category_id, title, published_time, ...).
 * Run: java -Djdk.net.hosts.file=stubs/hosts stubs/servers/stubs/NewsServer.java stubs/news/news.xml
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NewsServer {
	private static final String LATEST = "/news/get_latest_news_byxml";

	public static void main(String[] args) throws Exception {
		start(Paths.get(args[0]));
		System.out.println("news server on " + InetAddress.getByName("news-latest.example").getHostAddress() + ":80");
	}

	public static HttpServer start(Path data) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("news-latest.example"), 80), 0);
		server.createContext("/news/", exchange -> {
			try {
				answer(exchange, data);
			} catch (Exception e) {
				send(exchange, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
			}
		});
		server.start();
		return server;
	}

	private static void answer(HttpExchange exchange, Path data) throws Exception {
		String path = exchange.getRequestURI().getPath();
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(data.toFile());
		if (path.startsWith("/news/images/")) {
			Path image = data.resolveSibling(doc.getDocumentElement().getAttribute("images"))
					.resolve(path.substring("/news/images/".length())).normalize();
			if (Files.isRegularFile(image))
				send(exchange, 200, "image/png", Files.readAllBytes(image));
			else
				send(exchange, 404, "text/plain", new byte[0]);
			return;
		}
		boolean revoked = path.equals("/news/get_revoked_news_byxml");
		String after = null;
		if (path.startsWith(LATEST + "/ALL/"))
			after = path.substring((LATEST + "/ALL/").length()).replace("/", "");
		else if (!revoked && !path.equals(LATEST)) {
			send(exchange, 404, "text/plain", new byte[0]);
			return;
		}
		Document out = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element list = out.createElement("news_list");
		out.appendChild(list);
		NodeList items = doc.getElementsByTagName("news");
		java.util.Set<String> deleted = new java.util.HashSet<String>();
		for (int i = 0; i < items.getLength(); i++)
			if (text((Element) items.item(i), "revoke_action").equals("delete"))
				deleted.add(key((Element) items.item(i)));
		for (int i = 0; i < items.getLength(); i++) {
			Element item = (Element) items.item(i);
			boolean revocation = item.getElementsByTagName("revoke_action").getLength() > 0;
			if (revoked != revocation || (!revocation && deleted.contains(key(item))))
				continue;
			if (after != null && text(item, "published_time").compareTo(after) <= 0)
				continue;
			list.appendChild(out.importNode(item, true));
		}
		ByteArrayOutputStream xml = new ByteArrayOutputStream();
		javax.xml.transform.Transformer writer = TransformerFactory.newInstance().newTransformer();
		writer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		writer.transform(new DOMSource(out), new StreamResult(xml));
		send(exchange, 200, "text/xml; charset=utf-8", xml.toByteArray());
	}

	private static String key(Element item) {
		return text(item, "category_id") + "\n" + text(item, "title") + "\n" + text(item, "published_time");
	}

	private static String text(Element item, String tag) {
		Node node = item.getElementsByTagName(tag).item(0);
		return node == null ? "" : node.getTextContent();
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(body);
		}
	}
}
