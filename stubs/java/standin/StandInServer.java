// Stand-in for the servers the app talks to (the hotel booking web service, its static and web
// hosts, the install tracker and the payment server). Runs as its own JVM on 127.0.0.1:80 (http)
// and 127.0.0.1:443 (https) and answers by the request's Host header; stubs/hosts maps the hosts
// here. Arguments or system properties: standin.data (default stubs/data.json), standin.keystore
// (default target/standin.jks), standin.storepass (default standin).
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer implements HttpHandler {

	private final Map<String, HttpHandler> hosts = new HashMap<String, HttpHandler>();

	public StandInServer(JsonObject data) {
		ApiHandler api = new ApiHandler(data);
		StaticHandler statics = new StaticHandler(data);
		hosts.put("api.hourly-stays.example", api);
		hosts.put("api.roomtime.example", api);
		hosts.put("static.hourly-stays.example", statics);
		hosts.put("static.roomtime.example", statics);
		hosts.put("roomtime.example", statics);
		hosts.put("static.velnovan.com", statics);
		hosts.put("tracker.adtrack.example", new TrackerHandler(data));
		hosts.put("payments.checkout.example", new PaymentHandler());
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String host = exchange.getRequestHeaders().getFirst("Host");
		host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
		HttpHandler handler = hosts.get(host);
		try {
			if (handler == null) {
				send(exchange, 404, "text/plain", ("Unknown host " + host).getBytes(StandardCharsets.UTF_8));
			} else {
				handler.handle(exchange);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			exchange.close();
		}
	}

	/** Query parameters, then form parameters of the body (POST, PUT, DELETE). */
	static Map<String, String> params(HttpExchange exchange) throws IOException {
		Map<String, String> params = new LinkedHashMap<String, String>();
		parse(exchange.getRequestURI().getRawQuery(), params);
		byte[] body = exchange.getRequestBody().readAllBytes();
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (body.length > 0 && (type == null || type.contains("x-www-form-urlencoded"))) {
			parse(new String(body, StandardCharsets.UTF_8), params);
		}
		return params;
	}

	private static void parse(String text, Map<String, String> params) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(decode(key), decode(value));
		}
	}

	static String decode(String text) {
		try {
			return URLDecoder.decode(text, "UTF-8");
		} catch (Exception e) {
			return text;
		}
	}

	static void sendJson(HttpExchange exchange, int status, Object json) throws IOException {
		send(exchange, status, "application/json; charset=utf-8",
				new GsonBuilder().serializeNulls().disableHtmlEscaping().create().toJson(json).getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
	}

	private static String setting(String[] args, int index, String property, String fallback) {
		if (args.length > index) {
			return args[index];
		}
		return System.getProperty(property, fallback);
	}

	public static void main(String[] args) throws Exception {
		System.setProperty("java.awt.headless", "true");
		String dataFile = setting(args, 0, "standin.data", "stubs/data.json");
		String keystore = setting(args, 1, "standin.keystore", "target/standin.jks");
		char[] password = setting(args, 2, "standin.storepass", "standin").toCharArray();

		JsonObject data;
		try (Reader reader = Files.newBufferedReader(Paths.get(dataFile), StandardCharsets.UTF_8)) {
			data = new Gson().fromJson(reader, JsonObject.class);
		}
		StandInServer dispatcher = new StandInServer(data);

		KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
		try (InputStream in = new FileInputStream(keystore)) {
			ks.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);

		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
		http.createContext("/", dispatcher);
		http.setExecutor(Executors.newCachedThreadPool());
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https.createContext("/", dispatcher);
		https.setExecutor(Executors.newCachedThreadPool());
		http.start();
		https.start();
		System.out.println("Stand-in server listening on 127.0.0.1:80 and 127.0.0.1:443 (data " + dataFile + ")");
	}
}
