// Stand-in for the install/event tracking server (tracker.adtrack.example) that
// com.mirirex.tracker notifies: it records each /hyperad/tracking/... request and answers 200 when
// the credentials are the ones in stubs/data.json ("tracker"), 403 otherwise.
// Tests read the record at GET /standin/received and clear it at /standin/reset.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class TrackerHandler implements HttpHandler {

	private final String credentials;
	private final JsonArray received = new JsonArray();

	public TrackerHandler(JsonObject data) {
		credentials = data.getAsJsonObject("tracker").get("credentials").getAsString();
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (path.equals("/standin/received")) {
			synchronized (received) {
				StandInServer.sendJson(exchange, 200, received);
			}
			return;
		}
		if (path.equals("/standin/reset")) {
			synchronized (received) {
				while (received.size() > 0) {
					received.remove(0);
				}
			}
			StandInServer.send(exchange, 200, "text/plain", "reset".getBytes(StandardCharsets.UTF_8));
			return;
		}
		if (!path.startsWith("/hyperad/tracking/")) {
			StandInServer.send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		Map<String, String> params = StandInServer.params(exchange);
		// "event" for custom events, "<click id>/action/download" for installs.
		String rest = path.substring("/hyperad/tracking/".length());
		String kind = rest.equals("event") ? "event" : rest.endsWith("/action/download") ? "download" : "unknown";
		boolean accepted = credentials.equals(params.get("credentials")) && !kind.equals("unknown");
		JsonObject record = new JsonObject();
		record.addProperty("method", exchange.getRequestMethod());
		record.addProperty("uri", exchange.getRequestURI().toString());
		record.addProperty("kind", kind);
		if (kind.equals("download")) {
			record.addProperty("clickId", StandInServer.decode(rest.substring(0, rest.length() - "/action/download".length())));
		}
		JsonObject query = new JsonObject();
		for (Map.Entry<String, String> param : params.entrySet()) {
			query.addProperty(param.getKey(), param.getValue());
		}
		record.add("params", query);
		record.addProperty("status", accepted ? 200 : 403);
		synchronized (received) {
			received.add(record);
		}
		StandInServer.send(exchange, accepted ? 200 : 403, "text/plain",
				(accepted ? "OK" : "Invalid credentials").getBytes(StandardCharsets.UTF_8));
	}
}
