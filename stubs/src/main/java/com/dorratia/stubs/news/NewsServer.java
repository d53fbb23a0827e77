/*
 * Stand-in for the maker's news server (AppConstants.newsUrl), which cannot be reached: it serves one
 * news file (UTF-8; first line the title, the rest the text) on 127.0.0.1 for every path, so that the
 * program's news notifier can be tried with -Dsolarrcp.news.url=http://127.0.0.1:PORT/news.
 * Start: java -cp stubs/target/classes com.dorratia.stubs.news.NewsServer PORT NEWS_FILE
 */
package com.dorratia.stubs.news;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

public class NewsServer {
	public static void main(String[] args) throws Exception {
		final Path newsFile = Path.of(args[1]);
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
		server.createContext("/", exchange -> {
			byte[] body = Files.readAllBytes(newsFile);
			exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		System.out.println("News server on http://127.0.0.1:" + server.getAddress().getPort() + "/news");
	}
}
