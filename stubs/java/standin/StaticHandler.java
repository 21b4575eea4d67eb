// Stand-in for the booking service's static and web hosts (static.hourly-stays.example,
// static.roomtime.example, roomtime.example, static.velnovan.com): the autocomplete lists built
// from stubs/data.json, placeholder PNG images of hotels, rooms and extras drawn in code, and
// plain HTML pages for the app's web views.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class StaticHandler implements HttpHandler {

	/** Image variants the app names (Image.name__*), with their sizes. */
	static final Map<String, int[]> SIZES = new LinkedHashMap<String, int[]>();
	static {
		SIZES.put("thumb", new int[] { 120, 90 });
		SIZES.put("thumb_hotel", new int[] { 320, 200 });
		SIZES.put("lightbox", new int[] { 640, 400 });
		SIZES.put("cerca", new int[] { 150, 150 });
		SIZES.put("highlighted", new int[] { 640, 300 });
		SIZES.put("book_proces", new int[] { 200, 120 });
	}

	private final JsonObject data;
	private final Map<String, byte[]> images = new ConcurrentHashMap<String, byte[]>();

	public StaticHandler(JsonObject data) {
		this.data = data;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (path.equals("/autocompleteEn.json") || path.equals("/autocompleteEs.json")) {
			StandInServer.sendJson(exchange, 200, autocomplete(path.equals("/autocompleteEs.json")));
		} else if (path.matches("/img/(hotel|room)/\\d+/\\d+/\\w+\\.png") || path.matches("/img/extra/\\d+/\\w+\\.png")) {
			String variant = path.substring(path.lastIndexOf('/') + 1, path.length() - ".png".length());
			if (!SIZES.containsKey(variant)) {
				StandInServer.send(exchange, 404, "text/plain", "No such image".getBytes(StandardCharsets.UTF_8));
				return;
			}
			byte[] png = images.get(path);
			if (png == null) {
				png = drawImage(path.substring(0, path.lastIndexOf('/')), SIZES.get(variant));
				images.put(path, png);
			}
			StandInServer.send(exchange, 200, "image/png", png);
		} else {
			StandInServer.send(exchange, 200, "text/html; charset=utf-8", page(path).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** Hotels (name, position, category) and cities (position, search radius in km). */
	private JsonObject autocomplete(boolean spanish) {
		Map<Integer, String> abbr = new LinkedHashMap<Integer, String>();
		for (JsonElement e : data.getAsJsonArray("categories")) {
			abbr.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject().get("abbr").getAsString());
		}
		JsonArray hotels = new JsonArray();
		for (JsonElement e : data.getAsJsonArray("hotels")) {
			JsonObject hotel = e.getAsJsonObject();
			JsonObject item = new JsonObject();
			item.addProperty("id", hotel.get("id").getAsInt());
			item.addProperty("label", hotel.get("name").getAsString());
			item.addProperty("category", abbr.get(hotel.get("category").getAsInt()));
			item.addProperty("latitude", hotel.get("latitude").getAsDouble());
			item.addProperty("longitude", hotel.get("longitude").getAsDouble());
			item.addProperty("distance", 0);
			hotels.add(item);
		}
		JsonArray cities = new JsonArray();
		for (JsonElement e : data.getAsJsonArray("cities")) {
			JsonObject city = e.getAsJsonObject();
			JsonObject item = new JsonObject();
			item.addProperty("id", city.get("id").getAsInt());
			item.addProperty("label", city.get(spanish ? "name_es" : "name").getAsString());
			item.addProperty("category", spanish ? "Ciudad" : "City");
			item.addProperty("latitude", city.get("latitude").getAsDouble());
			item.addProperty("longitude", city.get("longitude").getAsDouble());
			item.addProperty("distance", city.get("distance").getAsDouble());
			cities.add(item);
		}
		JsonObject answer = new JsonObject();
		answer.add("Hotels", hotels);
		answer.add("Cities", cities);
		return answer;
	}

	/** A plain picture: a colour per hotel, room or extra, with a lighter panel per image number. */
	private static byte[] drawImage(String key, int[] size) throws IOException {
		int w = size[0];
		int h = size[1];
		float hue = (key.hashCode() & 0xffff) / 65536f;
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.getHSBColor(hue, 0.55f, 0.75f));
		g.fillRect(0, 0, w, h);
		g.setColor(Color.getHSBColor(hue, 0.25f, 0.95f));
		int n = key.matches(".*/\\d+/\\d+$") ? Integer.parseInt(key.substring(key.lastIndexOf('/') + 1)) : 1;
		int panel = w / (n + 2);
		for (int i = 0; i < n; i++) {
			g.fillRect(panel / 2 + i * (panel + panel / (n + 1)), h / 4, panel, h / 2);
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** The promo page lists each hotel's cheapest pack; other pages show their name. */
	private String page(String path) {
		String name = path.replaceAll("/+$", "");
		name = name.substring(name.lastIndexOf('/') + 1).replaceAll("[-_]", " ");
		name = name.isEmpty() ? "Home" : name.substring(0, 1).toUpperCase(Locale.ROOT) + name.substring(1);
		StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
				.append(escape(name)).append("</title></head><body><h1>").append(escape(name)).append("</h1>");
		if (path.endsWith("/promo")) {
			html.append("<ul>");
			for (JsonElement e : data.getAsJsonArray("hotels")) {
				JsonObject hotel = e.getAsJsonObject();
				double cheapest = Double.MAX_VALUE;
				for (JsonElement room : hotel.getAsJsonArray("rooms")) {
					for (Map.Entry<String, JsonElement> pack : room.getAsJsonObject().getAsJsonObject("packs").entrySet()) {
						cheapest = Math.min(cheapest, pack.getValue().getAsDouble());
					}
				}
				html.append("<li>").append(escape(hotel.get("name").getAsString())).append(", ")
						.append(escape(hotel.get("city").getAsString())).append(": from ")
						.append(ApiHandler.money(cheapest)).append(" EUR</li>");
			}
			html.append("</ul>");
		} else {
			html.append("<p>").append(escape(path)).append("</p>");
		}
		return html.append("</body></html>").toString();
	}
}
