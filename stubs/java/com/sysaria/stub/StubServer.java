/*
 * Stand-in for the game's community server and the ad server (not the real servers): an
 * in-memory HTTP server on 127.0.0.1 that answers the URLs that the app posts to, from its own
 * state. The app keeps its server URLs (https://<name>.example:8091/...); the JVM's proxy settings
 * point them here, and each request is routed by its path. An https URL reaches the TLS server through
 * a tunnel that answers the JVM's CONNECT (https.proxyHost / https.proxyPort); the key and the
 * certificate for the hosts that the app names are made once with the JDK's keytool, and
 * HttpsURLConnection is set to trust that certificate. Plain http URLs (pictures, the ad's click
 * report) reach the same routes through http.proxyHost / http.proxyPort.
 * Each area's routes are a class of their own (see the routes list in start()).
 */
package com.sysaria.stub;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class StubServer {
	/** One request: its path, its parameters (query, form or multipart fields) and its uploaded file, if any. */
	public static class Request {
		public final String path;
		public final Map<String, String> params = new LinkedHashMap<>();
		public byte[] file;

		Request(String path) {
			this.path = path;
		}

		public String get(String name) {
			return params.get(name);
		}

		/** The page of a list that pageNum (from 1) and pageSize (10 unless given) name. */
		public <T> java.util.List<T> page(java.util.List<T> all) {
			int size = Math.max(1, getInt("pageSize", 10));
			int from = Math.min(all.size(), Math.max(0, (getInt("pageNum", 1) - 1) * size));
			return new java.util.ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
		}

		public int getInt(String name, int fallback) {
			try {
				return Integer.parseInt(params.get(name));
			} catch (RuntimeException e) {
				return fallback;
			}
		}
	}

	/** A raw answer (a picture, say) that is sent as it is rather than as JSON. */
	public static class Raw {
		public final String contentType;
		public final byte[] body;

		public Raw(String contentType, byte[] body) {
			this.contentType = contentType;
			this.body = body;
		}
	}

	/** Answers one path: a JSON-able object (a Map, a List...), a {@link Raw}, or null for 404. */
	public interface Route {
		Object answer(Request request) throws Exception;
	}

	public final Map<String, Route> routes = new HashMap<>();
	/** The community's state that every area's routes share. */
	public final CommunityState state = new CommunityState();
	/** Every request that the server has answered, in order: its path. */
	public final java.util.List<String> log = java.util.Collections.synchronizedList(new java.util.ArrayList<>());
	/** The paths of the requests that carried a sid over plain HTTP rather than TLS, in order. */
	public final java.util.List<String> cleartext = java.util.Collections.synchronizedList(new java.util.ArrayList<>());
	/** The status to answer every request with instead of its route (0: answer normally); for tests. */
	public volatile int failWith;
	/** The hosts that the app's https URLs name: the certificate is made for them. */
	private static final String[] HOSTS = {"api.example", "api.gameserver.example", "api.social.example", "sns.example",
			"www.community.example", "www.gamehost.example", "www.msghost.example", "www.photo-service.example",
			"www.posts-server.example", "www.social-api.example", "www.social-host.example"};
	private static SSLContext tls;
	private final Gson gson = new Gson();
	private final ExecutorService executor = java.util.concurrent.Executors.newCachedThreadPool();
	private HttpServer http;
	private HttpsServer https;
	private ServerSocket tunnel;

	/** Starts the server on 127.0.0.1 at free ports and points the JVM's http and https proxy settings at it. */
	public static StubServer start() throws IOException {
		StubServer server = new StubServer();
		// Each area's routes.
		AdRoutes.register(server);
		AccountRoutes.register(server);
		FriendRoutes.register(server);
		PostRoutes.register(server);
		MessageRoutes.register(server);
		MeRoutes.register(server);
		RecommendRoutes.register(server);
		server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.http.createContext("/", server::handle);
		server.http.setExecutor(server.executor);
		server.http.start();
		server.https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.https.setHttpsConfigurator(new HttpsConfigurator(tls()));
		server.https.createContext("/", server::handle);
		server.https.setExecutor(server.executor);
		server.https.start();
		server.tunnel = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		server.executor.execute(server::acceptTunnels);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(server.tunnel.getLocalPort()));
		System.setProperty("http.nonProxyHosts", "");
		return server;
	}

	/** Makes the key and certificate for HOSTS once, and has HttpsURLConnection trust that certificate. */
	private static synchronized SSLContext tls() throws IOException {
		if (tls == null) {
			char[] password = "stubpass".toCharArray();
			java.nio.file.Path store = java.nio.file.Files.createTempDirectory("stub-tls").resolve("stub.p12");
			String san = "SAN=dns:" + String.join(",dns:", HOSTS);
			try {
				Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
						"-alias", "stub", "-keyalg", "EC", "-dname", "CN=stub", "-ext", san, "-validity", "2",
						"-storetype", "PKCS12", "-keystore", store.toString(), "-storepass", new String(password))
						.inheritIO().start();
				if (keytool.waitFor() != 0) {
					throw new IOException("keytool failed");
				}
				java.security.KeyStore keys = java.security.KeyStore.getInstance("PKCS12");
				try (InputStream in = java.nio.file.Files.newInputStream(store)) {
					keys.load(in, password);
				}
				KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				keyManagers.init(keys, password);
				TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				trustManagers.init(keys);
				SSLContext context = SSLContext.getInstance("TLS");
				context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
				HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
				tls = context;
			} catch (IOException e) {
				throw e;
			} catch (Exception e) {
				throw new IOException(e);
			}
		}
		return tls;
	}

	/** Takes each CONNECT that the JVM's https proxy setting sends here. */
	private void acceptTunnels() {
		try {
			while (true) {
				Socket client = tunnel.accept();
				executor.execute(() -> connect(client));
			}
		} catch (IOException closed) {
			// stop() closed the tunnel's socket
		}
	}

	/** Answers one CONNECT and then passes its bytes both ways between the app and the TLS server. */
	private void connect(Socket client) {
		try (Socket app = client; Socket server = new Socket("127.0.0.1", https.getAddress().getPort())) {
			InputStream in = app.getInputStream();
			// The CONNECT's head ends with an empty line; the TLS bytes come only after the answer.
			for (int read, matched = 0; matched < 4; ) {
				if ((read = in.read()) < 0) {
					return;
				}
				matched = read == "\r\n\r\n".charAt(matched) ? matched + 1 : read == '\r' ? 1 : 0;
			}
			app.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
			executor.execute(() -> {
				try {
					in.transferTo(server.getOutputStream());
					server.shutdownOutput();
				} catch (IOException closed) {
					// either side closed the tunnel
				}
			});
			server.getInputStream().transferTo(app.getOutputStream());
		} catch (IOException closed) {
			// either side closed the tunnel
		}
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + port() + path;
	}

	/** Stops once the app's requests under way have been answered, so that none reaches the next server. */
	public void stop() throws InterruptedException {
		int answered;
		do {
			answered = log.size();
			Thread.sleep(200);
		} while (log.size() != answered);
		http.stop(0);
		https.stop(0);
		try {
			tunnel.close();
		} catch (IOException e) {
			// closed already
		}
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		System.clearProperty("https.proxyHost");
		System.clearProperty("https.proxyPort");
	}

	private void handle(HttpExchange exchange) throws IOException {
		Request request = new Request(exchange.getRequestURI().getPath());
		try {
			parseForm(request, exchange.getRequestURI().getRawQuery());
			byte[] body = readAll(exchange.getRequestBody());
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/form-data")) {
				parseMultipart(request, body, type.substring(type.indexOf("boundary=") + 9));
			} else {
				parseForm(request, new String(body, StandardCharsets.UTF_8));
			}
			Route route = routes.get(request.path);
			Object answer = failWith != 0 || route == null ? null : route.answer(request);
			if (answer == null) {
				send(exchange, failWith != 0 ? failWith : 404, "text/plain", new byte[0]);
			} else if (answer instanceof Raw) {
				send(exchange, 200, ((Raw) answer).contentType, ((Raw) answer).body);
			} else {
				send(exchange, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			if (!(exchange instanceof HttpsExchange) && request.get("sid") != null) {
				cleartext.add(request.path);
			}
			log.add(request.path);
		}
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	private static void parseForm(Request request, String form) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				request.params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
	}

	private static void parseMultipart(Request request, byte[] body, String boundary) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
			int split = part.indexOf("\r\n\r\n");
			if (split < 0) {
				continue;
			}
			String head = part.substring(0, split);
			String value = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
			java.util.regex.Matcher name = java.util.regex.Pattern.compile(" name=\"([^\"]*)\"").matcher(head);
			java.util.regex.Matcher fileName = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
			if (!name.find()) {
				continue;
			}
			if (fileName.find()) {
				request.file = value.getBytes(StandardCharsets.ISO_8859_1);
			} else {
				request.params.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
	}
}
