// Stand-in for the hotel booking web service (api.hourly-stays.example, api.roomtime.example):
// version check, searches, cancellation policy, bookings (kept in memory), their confirmation and
// cancel, and promo codes, each computed from stubs/data.json and the request.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ApiHandler implements HttpHandler {

	static final String IMAGES = "http://static.hourly-stays.example/img/";
	private static final DateTimeFormatter HHMM = DateTimeFormatter.ofPattern("HHmm");
	private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

	private final JsonObject data;
	private final Map<Integer, JsonObject> hotels = new LinkedHashMap<Integer, JsonObject>();
	private final Map<Integer, JsonObject> categories = new LinkedHashMap<Integer, JsonObject>();
	private final Map<Integer, String> services = new LinkedHashMap<Integer, String>();
	private final Map<String, JsonObject> books = new LinkedHashMap<String, JsonObject>();
	private int nextBook = 100001;

	public ApiHandler(JsonObject data) {
		this.data = data;
		for (JsonElement e : data.getAsJsonArray("hotels")) {
			hotels.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
		}
		for (JsonElement e : data.getAsJsonArray("categories")) {
			categories.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
		}
		for (JsonElement e : data.getAsJsonArray("services")) {
			services.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject().get("name").getAsString());
		}
	}

	/** A refusal whose text goes back to the app. */
	static class Refusal extends Exception {
		Refusal(String message) {
			super(message);
		}
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestMethod();
		String path = exchange.getRequestURI().getPath();
		String lang = "en";
		if (path.matches("^/[a-z]{2}/.*")) {
			lang = path.substring(1, 3);
			path = path.substring(3);
		}
		Map<String, String> p = StandInServer.params(exchange);
		JsonObject answer;
		if (path.equals("/version.json")) {
			answer = version();
		} else if (path.equals("/search.json")) {
			answer = search(p);
		} else if (path.equals("/searches/hotels_nearby.json")) {
			answer = nearby(p);
		} else if (path.equals("/hotels/cancel_policy.json")) {
			answer = cancelPolicy(p, lang);
		} else if (path.equals("/books.json") && method.equals("POST")) {
			answer = book(p, false);
		} else if (path.equals("/books/tpv.json") && method.equals("POST")) {
			answer = book(p, true);
		} else if (path.equals("/books/getActiveBookByInternalReference.json")) {
			answer = activeBook(p.get("reference"));
		} else if (method.equals("DELETE") && path.startsWith("/books/") && path.endsWith(".json")) {
			answer = cancel(path.substring("/books/".length(), path.length() - ".json".length()), p);
		} else if (path.equals("/codes/calculate-promotion-price.json")) {
			answer = promotion(p);
		} else if (path.equals("/standin/bookings")) {
			answer = bookings();
		} else if (path.equals("/standin/reset")) {
			answer = reset();
		} else {
			JsonObject missing = new JsonObject();
			missing.add("response", JsonNull.INSTANCE);
			missing.addProperty("error", "Not found: " + method + " " + path);
			StandInServer.sendJson(exchange, 404, missing);
			return;
		}
		StandInServer.sendJson(exchange, 200, answer);
	}

	private static JsonObject wrap(JsonObject response) {
		JsonObject answer = new JsonObject();
		answer.add("response", response);
		answer.add("error", JsonNull.INSTANCE);
		return answer;
	}

	private JsonObject version() {
		JsonObject r = new JsonObject();
		r.addProperty("api_version", data.get("api_version").getAsString());
		r.addProperty("channel_id", data.get("channel_id").getAsString());
		return wrap(r);
	}

	//
	// Searches
	///////////////////////////////////////////////////////////////////////////////////////////////

	/** What a search asks for: check-in date and time, packs (hours) and currency. */
	class Query {
		LocalDateTime checkin;
		List<Integer> packs = new ArrayList<Integer>();
		String currency = "EUR";
		double rate = 1;

		Query(Map<String, String> p) throws Refusal {
			LocalDate date = p.containsKey("date") ? parseDate(p.get("date")) : LocalDate.now();
			LocalTime time = p.containsKey("hour") ? parseTime(p.get("hour")) : null;
			if (time == null) {
				LocalDateTime now = LocalDateTime.now();
				// With no hour, the next half-hour slot (after 23:30 that is tomorrow's midnight), or
				// noon on another day.
				time = date.equals(now.toLocalDate()) ? nextSlot(now.toLocalTime()) : LocalTime.NOON;
				if (date.equals(now.toLocalDate()) && time.isBefore(now.toLocalTime())) {
					date = date.plusDays(1);
				}
			}
			checkin = LocalDateTime.of(date, time);
			String list = p.get("packhour");
			if (list != null && !list.trim().isEmpty()) {
				for (String pack : list.split(",")) {
					packs.add(Integer.parseInt(pack.trim()));
				}
			} else {
				packs.add(3);
				packs.add(6);
				packs.add(12);
			}
			setCurrency(p.get("currency"));
		}

		void setCurrency(String code) {
			JsonObject rates = data.getAsJsonObject("currencies");
			if (code != null && rates.has(code.toUpperCase(Locale.ROOT))) {
				currency = code.toUpperCase(Locale.ROOT);
			}
			rate = rates.get(currency).getAsDouble();
		}
	}

	private static LocalTime nextSlot(LocalTime now) {
		LocalTime slot = now.withSecond(0).withNano(0).withMinute(now.getMinute() < 30 ? 30 : 0);
		return now.getMinute() < 30 ? slot : slot.plusHours(1);
	}

	/** "2025-3-7" or "2025-03-07". */
	static LocalDate parseDate(String text) throws Refusal {
		try {
			String[] parts = text.trim().split("-");
			return LocalDate.of(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
		} catch (Exception e) {
			throw new Refusal("The date " + text + " is not valid");
		}
	}

	/** "143000", " 93000", "1430" or "14:30". */
	static LocalTime parseTime(String text) throws Refusal {
		try {
			String t = text.trim();
			if (t.contains(":")) {
				String[] parts = t.split(":");
				return LocalTime.of(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()));
			}
			t = t.replaceAll("\\D", "");
			if (t.length() > 4) {
				t = ("000000" + t).substring(t.length());
			} else {
				t = ("0000" + t).substring(t.length());
			}
			return LocalTime.of(Integer.parseInt(t.substring(0, 2)), Integer.parseInt(t.substring(2, 4)));
		} catch (Exception e) {
			throw new Refusal("The hour " + text + " is not valid");
		}
	}

	static String money(double value) {
		return String.format(Locale.ROOT, "%.2f", value);
	}

	private static double round(double value) {
		return Math.round(value * 100) / 100.0;
	}

	/** Great-circle distance in km. */
	static double distance(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** A check-in is past when it is more than half an hour ago (the app rounds to half hours). */
	private static boolean isPast(LocalDateTime checkin) {
		return checkin.isBefore(LocalDateTime.now().minusMinutes(30));
	}

	/** The pack's check-in windows ("hours"); none means any time. */
	private static boolean inWindows(JsonObject room, int pack, LocalTime time) {
		JsonObject hours = room.getAsJsonObject("hours");
		if (hours == null || !hours.has(String.valueOf(pack))) {
			return true;
		}
		for (JsonElement e : hours.getAsJsonArray(String.valueOf(pack))) {
			LocalTime start = LocalTime.parse(e.getAsJsonObject().get("start").getAsString());
			LocalTime end = LocalTime.parse(e.getAsJsonObject().get("end").getAsString());
			boolean inside = start.isAfter(end)
					? !time.isBefore(start) || !time.isAfter(end)
					: !time.isBefore(start) && !time.isAfter(end);
			if (inside) {
				return true;
			}
		}
		return false;
	}

	private static boolean offers(JsonObject room, int pack, LocalDateTime checkin) {
		return room.getAsJsonObject("packs").has(String.valueOf(pack))
				&& inWindows(room, pack, checkin.toLocalTime()) && !isPast(checkin);
	}

	/** Price of one room for the pack at that check-in, in the query's currency. */
	private static double price(JsonObject hotel, JsonObject room, int pack, LocalDateTime checkin, double rate) {
		double price = room.getAsJsonObject("packs").get(String.valueOf(pack)).getAsDouble();
		DayOfWeek day = checkin.getDayOfWeek();
		if (day == DayOfWeek.FRIDAY || day == DayOfWeek.SATURDAY) {
			price = price * (100 + hotel.get("weekend_surcharge").getAsDouble()) / 100;
		}
		return round(price * rate);
	}

	private static List<JsonObject> rooms(JsonObject hotel) {
		List<JsonObject> rooms = new ArrayList<JsonObject>();
		for (JsonElement e : hotel.getAsJsonArray("rooms")) {
			rooms.add(e.getAsJsonObject());
		}
		return rooms;
	}

	private boolean available(JsonObject hotel, Query q) {
		for (JsonObject room : rooms(hotel)) {
			for (int pack : q.packs) {
				if (offers(room, pack, q.checkin)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Check-in slots every half hour over the next 24 hours from the query's time, per pack. */
	private JsonObject checkinTimes(List<JsonObject> hotelList, Query q) {
		JsonObject times = new JsonObject();
		for (int pack : q.packs) {
			JsonObject slots = new JsonObject();
			for (int i = 0; i < 48; i++) {
				LocalDateTime slot = q.checkin.plusMinutes(30L * i);
				boolean open = false;
				for (JsonObject hotel : hotelList) {
					for (JsonObject room : rooms(hotel)) {
						open |= offers(room, pack, slot);
					}
				}
				slots.addProperty(slot.format(HHMM), open);
			}
			times.add(String.valueOf(pack), slots);
		}
		return times;
	}

	private static String slug(String name) {
		return name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-").replaceAll("(^-|-$)", "");
	}

	private static JsonObject image(int id, int hotelId, String base, boolean featured) {
		JsonObject img = new JsonObject();
		img.addProperty("id", id);
		img.addProperty("name", base + ".png");
		img.addProperty("highlighted", featured ? 1 : 0);
		img.addProperty("featured", featured);
		img.addProperty("hotel_id", hotelId);
		for (String variant : StaticHandler.SIZES.keySet()) {
			img.addProperty("name__" + variant, IMAGES + base + "/" + variant + ".png");
		}
		return img;
	}

	private JsonObject extraJson(JsonObject hotel, JsonObject extra, double rate) {
		int id = extra.get("id").getAsInt();
		JsonObject e = new JsonObject();
		e.addProperty("id", id);
		e.addProperty("ExtraName", extra.get("name").getAsString());
		e.addProperty("ExtraDescription", extra.get("description").getAsString());
		e.addProperty("ExtraShortDescription", extra.get("short_description").getAsString());
		e.addProperty("use_amount", extra.get("use_amount").getAsBoolean());
		e.addProperty("price", money(round(extra.get("price").getAsDouble() * rate)));
		e.addProperty("image", IMAGES + "extra/" + id + "/thumb.png");
		e.addProperty("global_extra_id", String.valueOf(id));
		e.addProperty("hotel_id", hotel.get("id").getAsInt());
		e.addProperty("image__hotel_detail", IMAGES + "extra/" + id + "/thumb_hotel.png");
		e.addProperty("image__book_process", IMAGES + "extra/" + id + "/book_proces.png");
		return e;
	}

	/** One hotel as the app reads it; RoomType holds only the rooms with a pack free at check-in. */
	private JsonObject hotelJson(JsonObject hotel, Query q, Double distance) {
		int id = hotel.get("id").getAsInt();
		JsonObject h = new JsonObject();
		h.addProperty("id", id);
		h.addProperty("name", hotel.get("name").getAsString());
		h.addProperty("slug", slug(hotel.get("name").getAsString()));
		h.addProperty("address", hotel.get("address").getAsString());
		h.addProperty("city", hotel.get("city").getAsString());
		h.addProperty("region", hotel.get("region").getAsString());
		h.addProperty("description", hotel.get("description").getAsString());
		h.addProperty("short_description", hotel.get("short_description").getAsString());
		h.addProperty("latitude", hotel.get("latitude").getAsString());
		h.addProperty("longitude", hotel.get("longitude").getAsString());
		h.addProperty("transfer", hotel.get("transfer").getAsInt());
		h.addProperty("tpv", hotel.get("tpv").getAsBoolean());
		if (distance == null) {
			h.add("distance", JsonNull.INSTANCE);
		} else {
			h.addProperty("distance", money(distance));
		}
		h.add("Star", categories.get(hotel.get("category").getAsInt()));

		JsonArray images = new JsonArray();
		for (int n = 1; n <= hotel.get("images").getAsInt(); n++) {
			images.add(image(id * 100 + n, id, "hotel/" + id + "/" + n, n == 1));
		}
		h.add("Image", images);

		JsonArray serviceList = new JsonArray();
		for (JsonElement s : hotel.getAsJsonArray("services")) {
			JsonObject service = new JsonObject();
			service.addProperty("id", s.getAsInt());
			service.addProperty("name", services.get(s.getAsInt()));
			serviceList.add(service);
		}
		h.add("Service", serviceList);

		JsonArray extras = new JsonArray();
		for (JsonElement e : hotel.getAsJsonArray("extras")) {
			extras.add(extraJson(hotel, e.getAsJsonObject(), q.rate));
		}
		h.add("Extra", extras);

		JsonObject roomTypes = new JsonObject();
		for (JsonObject room : rooms(hotel)) {
			int roomId = room.get("id").getAsInt();
			JsonObject packs = new JsonObject();
			for (int pack : q.packs) {
				if (offers(room, pack, q.checkin)) {
					JsonObject packJson = new JsonObject();
					packJson.addProperty("price", money(price(hotel, room, pack, q.checkin, q.rate)));
					JsonObject hours = room.getAsJsonObject("hours");
					if (hours != null && hours.has(String.valueOf(pack))) {
						packJson.add("RestrictedHour", hours.get(String.valueOf(pack)));
					}
					packs.add(String.valueOf(pack), packJson);
				}
			}
			if (packs.size() == 0) {
				continue;
			}
			JsonObject info = new JsonObject();
			info.addProperty("id", roomId);
			info.addProperty("hotel_id", id);
			info.addProperty("name", room.get("name").getAsString());
			info.addProperty("description", room.get("description").getAsString());
			JsonArray roomImages = new JsonArray();
			for (int n = 1; n <= room.get("images").getAsInt(); n++) {
				roomImages.add(image(roomId * 100 + n, id, "room/" + roomId + "/" + n, n == 1));
			}
			JsonObject roomType = new JsonObject();
			roomType.add("RoomInfo", info);
			roomType.add("PackHours", packs);
			roomType.add("RoomImages", roomImages);
			if (hotel.get("tpv").getAsBoolean()) {
				// The payment gateway's rate handle and booking data, sent back with the TPV booking.
				roomType.addProperty("obj", "rate-" + roomId);
				roomType.addProperty("DATOS", "H" + id + "R" + roomId + "D"
						+ q.checkin.toLocalDate().toString().replace("-", "") + "T" + q.checkin.format(HHMM));
			}
			roomTypes.add(String.valueOf(roomId), roomType);
		}
		if (roomTypes.size() > 0) {
			h.add("RoomType", roomTypes);
		}
		List<JsonObject> self = new ArrayList<JsonObject>();
		self.add(hotel);
		h.add("checkin_availability", checkinTimes(self, q));
		return h;
	}

	private JsonObject hotelsAnswer(List<JsonObject> found, List<Double> distances, List<JsonObject> considered,
			Query q, Map<String, String> p) {
		int limit = p.containsKey("limit") ? Integer.parseInt(p.get("limit")) : 50;
		int page = p.containsKey("page") ? Integer.parseInt(p.get("page")) : 1;
		JsonArray list = new JsonArray();
		for (int i = (page - 1) * limit; i < found.size() && i < page * limit; i++) {
			list.add(hotelJson(found.get(i), q, distances.get(i)));
		}
		JsonObject r = new JsonObject();
		r.add("hotels", list);
		r.addProperty("total", found.size());
		r.addProperty("currency", q.currency);
		r.add("checkinTimes", checkinTimes(considered, q));
		return wrap(r);
	}

	private static String text(JsonObject hotel) {
		return (hotel.get("name").getAsString() + " " + hotel.get("city").getAsString() + " "
				+ hotel.get("address").getAsString() + " " + hotel.get("region").getAsString()).toLowerCase(Locale.ROOT);
	}

	/**
	 * search.json: by hotel_id (the hotel's details, always answered, with only its free rooms), by
	 * position (lat, long, distance in km) or by the "search" text (city, name or address); the
	 * last two answer only hotels with a room free at the check-in, nearest first.
	 */
	private JsonObject search(Map<String, String> p) {
		try {
			Query q = new Query(p);
			List<JsonObject> considered = new ArrayList<JsonObject>();
			List<JsonObject> found = new ArrayList<JsonObject>();
			List<Double> distances = new ArrayList<Double>();
			int hotelId = p.containsKey("hotel_id") ? Integer.parseInt(p.get("hotel_id")) : 0;
			boolean position = p.containsKey("lat") && p.containsKey("long");
			String text = p.containsKey("search") ? p.get("search").trim().toLowerCase(Locale.ROOT) : "";
			if (hotelId != 0) {
				if (hotels.containsKey(hotelId)) {
					considered.add(hotels.get(hotelId));
					found.add(hotels.get(hotelId));
					distances.add(null);
				}
			} else if (position) {
				double lat = Double.parseDouble(p.get("lat"));
				double lon = Double.parseDouble(p.get("long"));
				double km = p.containsKey("distance") ? Double.parseDouble(p.get("distance")) : 10;
				near(lat, lon, km, q, considered, found, distances, true);
			} else if (!text.isEmpty()) {
				String cityEs = cityFromSpanish(text);
				for (JsonObject hotel : hotels.values()) {
					if (text(hotel).contains(text) || (cityEs != null && text(hotel).contains(cityEs))) {
						considered.add(hotel);
						if (available(hotel, q)) {
							found.add(hotel);
							distances.add(null);
						}
					}
				}
			}
			return hotelsAnswer(found, distances, considered, q, p);
		} catch (Refusal r) {
			return failure(r.getMessage());
		}
	}

	/** A city written in Spanish ("londres") gives its English name. */
	private String cityFromSpanish(String text) {
		for (JsonElement e : data.getAsJsonArray("cities")) {
			JsonObject city = e.getAsJsonObject();
			if (city.get("name_es").getAsString().toLowerCase(Locale.ROOT).equals(text)) {
				return city.get("name").getAsString().toLowerCase(Locale.ROOT);
			}
		}
		return null;
	}

	private void near(double lat, double lon, double km, Query q, List<JsonObject> considered,
			List<JsonObject> found, List<Double> distances, boolean onlyAvailable) {
		List<JsonObject> inRange = new ArrayList<JsonObject>();
		final Map<JsonObject, Double> away = new LinkedHashMap<JsonObject, Double>();
		for (JsonObject hotel : hotels.values()) {
			double d = distance(lat, lon, hotel.get("latitude").getAsDouble(), hotel.get("longitude").getAsDouble());
			if (d <= km) {
				inRange.add(hotel);
				away.put(hotel, d);
			}
		}
		inRange.sort(Comparator.comparing(away::get));
		for (JsonObject hotel : inRange) {
			considered.add(hotel);
			if (!onlyAvailable || available(hotel, q)) {
				found.add(hotel);
				distances.add(away.get(hotel));
			}
		}
	}

	/** hotels_nearby.json: every hotel within "distance" km of lat/long, nearest first. */
	private JsonObject nearby(Map<String, String> p) {
		try {
			Query q = new Query(p);
			List<JsonObject> considered = new ArrayList<JsonObject>();
			List<JsonObject> found = new ArrayList<JsonObject>();
			List<Double> distances = new ArrayList<Double>();
			if (p.containsKey("lat") && p.containsKey("long")) {
				double km = p.containsKey("distance") ? Double.parseDouble(p.get("distance")) : 10;
				near(Double.parseDouble(p.get("lat")), Double.parseDouble(p.get("long")), km, q,
						considered, found, distances, false);
			}
			return hotelsAnswer(found, distances, considered, q, p);
		} catch (Refusal r) {
			return failure(r.getMessage());
		}
	}

	private static JsonObject failure(String message) {
		JsonObject r = new JsonObject();
		r.add("hotels", new JsonArray());
		r.add("checkinTimes", new JsonObject());
		JsonObject answer = new JsonObject();
		answer.add("response", r);
		answer.addProperty("error", message);
		return answer;
	}

	//
	// Cancellation policy
	///////////////////////////////////////////////////////////////////////////////////////////////

	private static String policyText(JsonObject hotel, String lang) {
		int hours = hotel.get("cancel_hours").getAsInt();
		if (lang.equals("es")) {
			return "Cancelación gratuita hasta " + hours + " horas antes de la hora de entrada. "
					+ "Las cancelaciones posteriores no se reembolsan.";
		}
		return "Free cancellation up to " + hours + " hours before check-in. "
				+ "Later cancellations are not refunded.";
	}

	private JsonObject cancelPolicy(Map<String, String> p, String lang) {
		JsonObject hotel = p.containsKey("hotel_id") ? hotels.get(Integer.parseInt(p.get("hotel_id"))) : null;
		if (hotel == null) {
			JsonObject answer = new JsonObject();
			answer.addProperty("error", "Hotel not found");
			return answer;
		}
		JsonObject r = new JsonObject();
		r.addProperty("cancel_policy", policyText(hotel, lang));
		r.addProperty("hotel_id", hotel.get("id").getAsInt());
		r.addProperty("cancel_hours", hotel.get("cancel_hours").getAsInt());
		if (p.containsKey("obj")) {
			r.addProperty("obj", p.get("obj"));
		}
		return wrap(r);
	}

	//
	// Promo codes
	///////////////////////////////////////////////////////////////////////////////////////////////

	/** The price after the codes, and the discount as "10%" (one percent code) or "5.00EUR". */
	private String[] applyCodes(List<String> codes, int hotelId, int pack, LocalDate date, double price,
			double rate, String currency) throws Refusal {
		double newPrice = price;
		List<String> seen = new ArrayList<String>();
		String percentText = null;
		for (String code : codes) {
			String key = code.trim().toUpperCase(Locale.ROOT);
			JsonObject promo = null;
			for (JsonElement e : data.getAsJsonArray("promo_codes")) {
				if (e.getAsJsonObject().get("code").getAsString().equals(key)) {
					promo = e.getAsJsonObject();
				}
			}
			if (promo == null) {
				throw new Refusal("The promotional code " + code + " is not valid");
			}
			if (seen.contains(key)) {
				throw new Refusal("The promotional code " + code + " can be used only once");
			}
			seen.add(key);
			if (promo.has("valid_until") && date.isAfter(LocalDate.parse(promo.get("valid_until").getAsString()))) {
				throw new Refusal("The promotional code " + code + " has expired");
			}
			if (promo.has("packs") && !promo.getAsJsonArray("packs").contains(new com.google.gson.JsonPrimitive(pack))) {
				throw new Refusal("The promotional code " + code + " is only valid for packs of "
						+ promo.getAsJsonArray("packs").get(0).getAsInt() + " hours");
			}
			if (promo.has("hotels") && !promo.getAsJsonArray("hotels").contains(new com.google.gson.JsonPrimitive(hotelId))) {
				throw new Refusal("The promotional code " + code + " is not valid for this hotel");
			}
			if (promo.has("percent")) {
				newPrice = newPrice * (100 - promo.get("percent").getAsDouble()) / 100;
				percentText = promo.get("percent").getAsInt() + "%";
			} else {
				newPrice = newPrice - promo.get("amount").getAsDouble() * rate;
			}
		}
		newPrice = round(Math.max(0, newPrice));
		String discount = codes.size() == 1 && percentText != null ? percentText : money(round(price - newPrice)) + currency;
		return new String[] { money(newPrice), discount };
	}

	private static List<String> codes(Map<String, String> p) {
		List<String> codes = new ArrayList<String>();
		for (String name : new String[] { "code1", "code2" }) {
			if (p.get(name) != null && !p.get(name).trim().isEmpty()) {
				codes.add(p.get(name));
			}
		}
		return codes;
	}

	/** "39€/", "39,50 €" or "39.5" as a number. */
	private static double parsePrice(String text) throws Refusal {
		try {
			return Double.parseDouble(text.replace(",", ".").replaceAll("[^0-9.]", "").replaceAll("\\.$", ""));
		} catch (Exception e) {
			throw new Refusal("The price " + text + " is not valid");
		}
	}

	private JsonObject promotion(Map<String, String> p) {
		JsonObject r = new JsonObject();
		try {
			Query q = new Query(p);
			JsonObject hotel = p.containsKey("hotel_id") ? hotels.get(Integer.parseInt(p.get("hotel_id"))) : null;
			if (hotel == null) {
				throw new Refusal("Hotel not found");
			}
			List<String> codes = codes(p);
			if (codes.isEmpty()) {
				throw new Refusal("Please enter a promotional code");
			}
			double price = parsePrice(p.get("price") == null ? "" : p.get("price"));
			int pack = p.containsKey("packhour") ? Integer.parseInt(p.get("packhour").trim()) : 0;
			String[] result = applyCodes(codes, hotel.get("id").getAsInt(), pack, q.checkin.toLocalDate(), price,
					q.rate, q.currency);
			JsonObject priceJson = new JsonObject();
			priceJson.addProperty("oldPrice", money(price));
			priceJson.addProperty("newPrice", result[0]);
			priceJson.addProperty("discount", result[1]);
			r.addProperty("status", "success");
			r.add("price", priceJson);
		} catch (Refusal e) {
			r.addProperty("status", "error");
			r.addProperty("error", e.getMessage());
		}
		JsonObject answer = new JsonObject();
		answer.add("response", r);
		return answer;
	}

	//
	// Bookings
	///////////////////////////////////////////////////////////////////////////////////////////////

	private static boolean luhn(String digits) {
		int sum = 0;
		for (int i = 0; i < digits.length(); i++) {
			int d = digits.charAt(digits.length() - 1 - i) - '0';
			if (i % 2 == 1) {
				d = d * 2 > 9 ? d * 2 - 9 : d * 2;
			}
			sum += d;
		}
		return sum % 10 == 0;
	}

	private static String need(Map<String, String> p, String name) {
		String value = p.get(name);
		return value == null ? "" : value.trim();
	}

	private static void checkCard(Map<String, String> p) throws Refusal {
		String number = need(p, "credit_card_number").replaceAll("[ -]", "");
		if (!number.matches("\\d{13,19}") || !luhn(number)) {
			throw new Refusal("The credit card number is not valid");
		}
		if (need(p, "credit_card_name").isEmpty()) {
			throw new Refusal("The card holder's name is missing");
		}
		int month;
		int year;
		try {
			month = Integer.parseInt(need(p, "caducity_month"));
			year = Integer.parseInt(need(p, "caducity_year"));
		} catch (NumberFormatException e) {
			throw new Refusal("The credit card's expiry date is not valid");
		}
		if (year < 100) {
			year += 2000;
		}
		if (month < 1 || month > 12) {
			throw new Refusal("The credit card's expiry date is not valid");
		}
		if (LocalDate.of(year, month, 1).plusMonths(1).isBefore(LocalDate.now().plusDays(1))) {
			throw new Refusal("The credit card has expired");
		}
		if (!need(p, "card_cvc").matches("\\d{3,4}")) {
			throw new Refusal("The card's security code is not valid");
		}
	}

	private JsonObject room(JsonObject hotel, int roomId) {
		for (JsonObject room : rooms(hotel)) {
			if (room.get("id").getAsInt() == roomId) {
				return room;
			}
		}
		return null;
	}

	/** books.json (card guarantee) and books/tpv.json (paid online through the checkout). */
	private synchronized JsonObject book(Map<String, String> p, boolean tpv) {
		try {
			Query q = new Query(p);
			JsonObject hotel = p.containsKey("hotel_id") ? hotels.get(Integer.parseInt(p.get("hotel_id"))) : null;
			if (hotel == null) {
				throw new Refusal("Hotel not found");
			}
			if (hotel.get("tpv").getAsBoolean() != tpv) {
				throw new Refusal(tpv ? "This hotel does not take online payment"
						: "This hotel is paid online when booking");
			}
			JsonObject room = p.containsKey("room_type_id") ? room(hotel, Integer.parseInt(p.get("room_type_id"))) : null;
			if (room == null) {
				throw new Refusal("Room type not found");
			}
			int pack = Integer.parseInt(need(p, "packhour"));
			int rooms = p.containsKey("num_rooms") ? Math.max(1, Integer.parseInt(need(p, "num_rooms"))) : 1;
			if (!p.containsKey("hour") || !offers(room, pack, q.checkin)) {
				throw new Refusal("The room is not available at the selected time");
			}
			if (tpv && p.containsKey("obj") && !p.get("obj").equals("rate-" + room.get("id").getAsInt())) {
				throw new Refusal("The rate does not match the room");
			}
			if (need(p, "name").isEmpty() || !need(p, "email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
				throw new Refusal("Please fill in your name and a valid email");
			}
			if (!tpv) {
				checkCard(p);
			}
			double roomPrice = price(hotel, room, pack, q.checkin, q.rate) * rooms;
			List<String> codes = codes(p);
			double price = roomPrice;
			if (!codes.isEmpty()) {
				price = Double.parseDouble(applyCodes(codes, hotel.get("id").getAsInt(), pack, q.checkin.toLocalDate(),
						roomPrice, q.rate, q.currency)[0]);
			}

			int id = nextBook;
			JsonArray extraBooks = new JsonArray();
			double extrasPrice = 0;
			if (!need(p, "bookExtras").isEmpty()) {
				for (String item : need(p, "bookExtras").split(",")) {
					String[] idAmount = item.split(":");
					int extraId = Integer.parseInt(idAmount[0].trim());
					int quantity = idAmount.length > 1 ? Integer.parseInt(idAmount[1].trim()) : 1;
					if (quantity < 1) {
						continue;
					}
					JsonObject extra = null;
					for (JsonElement e : hotel.getAsJsonArray("extras")) {
						if (e.getAsJsonObject().get("id").getAsInt() == extraId) {
							extra = e.getAsJsonObject();
						}
					}
					if (extra == null) {
						throw new Refusal("The extra " + extraId + " is not offered by this hotel");
					}
					if (!extra.get("use_amount").getAsBoolean()) {
						quantity = 1;
					}
					double unit = round(extra.get("price").getAsDouble() * q.rate);
					extrasPrice += unit * quantity;
					JsonObject extraBook = new JsonObject();
					extraBook.addProperty("id", id * 10 + extraBooks.size() + 1);
					extraBook.addProperty("book_id", id);
					extraBook.addProperty("extra_id", extraId);
					extraBook.addProperty("quantity", quantity);
					extraBook.addProperty("price", money(unit));
					extraBook.addProperty("iva", extra.get("iva").getAsString());
					extraBook.add("Extra", extraJson(hotel, extra, q.rate));
					extraBooks.add(extraBook);
				}
			}
			nextBook++;

			String reference = "BH" + id;
			JsonObject book = new JsonObject();
			book.addProperty("id", id);
			book.addProperty("reference", reference);
			book.addProperty("internal_reference", reference);
			book.addProperty("hotel_id", hotel.get("id").getAsInt());
			book.addProperty("hotel_name", hotel.get("name").getAsString());
			book.addProperty("room_type_id", room.get("id").getAsInt());
			book.addProperty("room_name", room.get("name").getAsString());
			book.addProperty("date", q.checkin.toLocalDate().toString());
			book.addProperty("hour", q.checkin.toLocalTime().toString());
			book.addProperty("packhour", pack);
			book.addProperty("num_rooms", rooms);
			book.addProperty("price", money(price));
			book.addProperty("extras_price", money(extrasPrice));
			book.addProperty("total_price", money(price + extrasPrice));
			book.addProperty("currency", q.currency);
			book.addProperty("email", need(p, "email"));
			book.addProperty("name", need(p, "name"));
			book.addProperty("surname", need(p, "surname"));
			book.addProperty("postal_code", need(p, "postal_code"));
			book.addProperty("gender_id", need(p, "gender_id"));
			book.addProperty("code1", need(p, "code1"));
			book.addProperty("code2", need(p, "code2"));
			book.addProperty("payment", tpv ? "tpv" : "card");
			if (!tpv) {
				String number = need(p, "credit_card_number").replaceAll("[ -]", "");
				book.addProperty("card_last_digits", number.substring(number.length() - 4));
			}
			book.addProperty("status", tpv ? "pending_payment" : "confirmed");
			book.addProperty("created", LocalDateTime.now().format(STAMP));
			JsonObject stored = new JsonObject();
			stored.add("Book", book);
			stored.add("ExtraBook", extraBooks);
			books.put(reference, stored);
			return confirmation(stored);
		} catch (Refusal e) {
			return bookingError(e.getMessage());
		} catch (NumberFormatException e) {
			return bookingError("The booking data is not valid: " + e.getMessage());
		}
	}

	private static JsonObject confirmation(JsonObject stored) {
		JsonObject answer = new JsonObject();
		answer.add("response", stored.deepCopy());
		return answer;
	}

	/** A "response" without "Book", and the reason as "errorCode", as JsonParser reads a failed booking. */
	private static JsonObject bookingError(String message) {
		JsonObject answer = new JsonObject();
		answer.add("response", new JsonObject());
		answer.addProperty("errorCode", message);
		return answer;
	}

	private synchronized JsonObject activeBook(String reference) {
		JsonObject stored = reference == null ? null : books.get(reference.trim());
		if (stored == null || stored.getAsJsonObject("Book").get("status").getAsString().equals("cancelled")) {
			return bookingError("No active booking with the reference " + reference);
		}
		return confirmation(stored);
	}

	/** DELETE books/<reference>/<email>.json, answered with the texts MyBooksDetailsFragment maps. */
	private synchronized JsonObject cancel(String referenceAndEmail, Map<String, String> p) {
		int slash = referenceAndEmail.indexOf('/');
		String reference = slash < 0 ? referenceAndEmail : referenceAndEmail.substring(0, slash);
		String email = slash < 0 ? need(p, "email") : referenceAndEmail.substring(slash + 1);
		JsonObject stored = books.get(reference);
		String message;
		if (stored == null) {
			message = "Reference is not correct";
		} else {
			JsonObject book = stored.getAsJsonObject("Book");
			LocalDateTime checkin = LocalDateTime.of(LocalDate.parse(book.get("date").getAsString()),
					LocalTime.parse(book.get("hour").getAsString()));
			LocalDateTime limit = checkin.minusHours(hotels.get(book.get("hotel_id").getAsInt()).get("cancel_hours").getAsInt());
			if (!book.get("email").getAsString().equalsIgnoreCase(email.trim())) {
				message = "Reference and email does not match";
			} else if (book.get("status").getAsString().equals("cancelled")) {
				message = "Book is already cancelled";
			} else if (LocalDateTime.now().isAfter(limit)) {
				message = "Cancellation date cannot be lower than " + limit.format(STAMP);
			} else {
				book.addProperty("status", "cancelled");
				book.addProperty("cancelled", LocalDateTime.now().format(STAMP));
				message = "Book succesfully cancelled";
			}
		}
		JsonObject r = new JsonObject();
		r.addProperty("message", message);
		JsonObject answer = new JsonObject();
		answer.add("response", r);
		return answer;
	}

	/** Inspection for tests: every booking kept, with its status. */
	private synchronized JsonObject bookings() {
		JsonArray list = new JsonArray();
		for (JsonObject stored : books.values()) {
			list.add(stored);
		}
		JsonObject answer = new JsonObject();
		answer.add("bookings", list);
		return answer;
	}

	private synchronized JsonObject reset() {
		books.clear();
		JsonObject answer = new JsonObject();
		answer.addProperty("reset", true);
		return answer;
	}
}
