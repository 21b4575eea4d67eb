/*
 * Robolectric tests of the tracker: they send install referrer and connectivity broadcasts to the
 * app or call eventNotify, then poll over HTTP the list of notifications the receiving end
 * recorded, and read the tracker's preference queues. setUp clears the static tracker and DAO and
 * the recorded list, so every test begins with a fresh tracker and nothing sent. Network state is
 * set through the shadow ConnectivityManager, and a static field is written by reflection to force
 * a refused send. Each record is a JSON object giving the kind, status and params of the
 * notification.
 */
package com.velnovan.byhours;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.mirirex.tracker.MirirexTracker;
import com.mirirex.tracker.dao.MirirexTrackerDAO;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The tracker (com.mirirex.tracker) is joined to the app only through the manifest's receiver:
 * install referrers and connectivity changes are broadcast to the app, and notifications reach the
 * tracker stand-in (tracker.adtrack.example), or wait in the tracker's preferences while offline.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackerJobsTest {

	private static final String STANDIN = "http://tracker.adtrack.example/standin/";
	/**
	 * The tracker's preference file where a pending install notification waits under the key
	 * install.
	 */
	private static final String INSTALL_PREFS = "ReferralParamsFileSMADEX9361";
	/**
	 * The tracker's preference file whose eventData key holds the pending events as one JSON
	 * object.
	 */
	private static final String EVENT_PREFS = "EventNotifyParamsFileSMADEX9123";

	private Context context;

	@Before
	public void setUp() throws Exception {
		AppDriver.prepare(false);
		context = AppDriver.context();
		// The tracker and its DAO keep the first context in static fields; each test starts them afresh.
		setStatic(MirirexTracker.class, "instance", null);
		setStatic(MirirexTrackerDAO.class, "instance", null);
		// Clears what the receiving end has recorded, so counts in each test start at zero.
		standIn("reset");
	}

	@Test
	public void installReferrerReachesTheTrackerAsDownload() throws Exception {
		// The referrer is given percent-encoded; the expected click id shows it must be decoded,
		// while the offline test passes the same kind of string unencoded.
		referrer("utm_source%3Dads%26utm_campaign%3DMirirex%26utm_content%3Dclick42");

		JSONObject download = waitForReceived(1).getJSONObject(0);
		assertEquals("GET", download.getString("method"));
		assertEquals("download", download.getString("kind"));
		assertEquals("click42", download.getString("clickId"));
		// Status is the code the receiving end answered; 200 means it accepted the notification.
		assertEquals(200, download.getInt("status"));
		assertEquals("standin-mirirex-7f3a", download.getJSONObject("params").getString("credentials"));
		assertEquals(context.getPackageName(), download.getJSONObject("params").getString("package"));
		// The install entry goes away only after the send, so the test waits for that rather than
		// checking at once.
		AppDriver.waitFor("install queue cleared", () -> !prefs(INSTALL_PREFS).contains("install"));
	}

	@Test
	public void eventNotifyReachesTheTracker() throws Exception {
		MirirexTracker.getInstance(context).eventNotify("booking", Collections.singletonMap("hotel", "Hotel Sol"));

		JSONObject event = waitForReceived(1).getJSONObject(0);
		assertEquals("event", event.getString("kind"));
		assertEquals(200, event.getInt("status"));
		JSONObject params = event.getJSONObject("params");
		assertEquals("booking", params.getString("eventid"));
		// The custom parameter hotel arrives as custom_hotel.
		assertEquals("Hotel Sol", params.getString("custom_hotel"));
		assertEquals(context.getPackageName(), params.getString("bundleid"));
		AppDriver.waitFor("event queue emptied", () -> pendingEvents().length() == 0);
	}

	@Test
	public void offlineNotificationsAreKeptAndSentOnConnectivityChange() throws Exception {
		online(false);
		referrer("utm_campaign=mirirex&utm_content=offline7");
		MirirexTracker.getInstance(context).eventNotify("search", Collections.singletonMap("city", "Madrid"));
		// Runs the main looper until it is idle, so work queued on the main thread has run before
		// the preferences are read.
		shadowOf(Looper.getMainLooper()).idle();

		JSONObject install = new JSONObject(prefs(INSTALL_PREFS).getString("install", "{}"));
		assertEquals("offline7", install.getString("clickId"));
		// While offline, one event waits in the queue and nothing has been received.
		assertEquals(1, pendingEvents().length());
		assertEquals(0, received().length());

		online(true);
		// This broadcast is what the test relies on to start the resend; setPackage keeps it
		// within the app's own package.
		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).setPackage(context.getPackageName()));

		JSONArray sent = waitForReceived(2);
		// Each notification is looked up by kind, so the test does not depend on which of the two
		// arrives first.
		JSONObject download = record(sent, "download");
		JSONObject event = record(sent, "event");
		assertEquals("offline7", download.getString("clickId"));
		assertEquals(200, download.getInt("status"));
		assertEquals("search", event.getJSONObject("params").getString("eventid"));
		assertEquals("Madrid", event.getJSONObject("params").getString("custom_city"));
		AppDriver.waitFor("queues emptied",
				() -> !prefs(INSTALL_PREFS).contains("install") && pendingEvents().length() == 0);
	}

	@Test
	public void onlyMirirexReferrersWithClickIdAreSent() throws Exception {
		// Wrong campaign, no click id and an empty referrer: none of the three may queue an
		// install.
		referrer("utm_campaign=other&utm_content=click1");
		referrer("utm_campaign=mirirex");
		referrer("");
		assertFalse(prefs(INSTALL_PREFS).contains("install"));

		// An event sent after them is the only notification the stand-in gets.
		MirirexTracker.getInstance(context).eventNotify("open", Collections.<String, String>emptyMap());
		JSONArray sent = waitForReceived(1);
		// Gives a late notification half a second to arrive, so a count of exactly one shows that
		// none of the referrers was sent.
		Thread.sleep(500);
		assertEquals(1, received().length());
		assertEquals("event", sent.getJSONObject(0).getString("kind"));
	}

	@Test
	public void refusedNotificationStaysQueuedUntilAccepted() throws Exception {
		MirirexTracker tracker = MirirexTracker.getInstance(context);
		// The credentials are set after getInstance, so the wrong ones are in force when the event
		// is sent and the receiving end answers 403.
		setStatic(MirirexTracker.class, "mirirexCredentials", "wrong");
		tracker.eventNotify("booking", Collections.<String, String>emptyMap());

		assertEquals(403, waitForReceived(1).getJSONObject(0).getInt("status"));
		// A refused event stays in eventData instead of being dropped.
		AppDriver.waitFor("refused event queued", () -> pendingEvents().length() == 1);

		setStatic(MirirexTracker.class, "mirirexCredentials", "standin-mirirex-7f3a");
		// With the right credentials back, a connectivity broadcast triggers the retry even though
		// the network never went down.
		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).setPackage(context.getPackageName()));
		// Index 1 is the retry; the refused first attempt is at index 0.
		JSONObject retried = waitForReceived(2).getJSONObject(1);
		assertEquals(200, retried.getInt("status"));
		assertEquals("booking", retried.getJSONObject("params").getString("eventid"));
		AppDriver.waitFor("event queue emptied", () -> pendingEvents().length() == 0);
	}

	/** Broadcasts an install referrer to the app, as the store does after an install. */
	private void referrer(String referrer) {
		context.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
				.setPackage(context.getPackageName()).putExtra("referrer", referrer));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void online(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Wi-Fi and mobile are set alike, so the app sees the same state whichever network type it
		// asks about.
		NetworkInfo.State state = connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
		NetworkInfo.DetailedState detail = connected ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED;
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
				ShadowNetworkInfo.newInstance(detail, ConnectivityManager.TYPE_WIFI, 0, connected, state));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE,
				ShadowNetworkInfo.newInstance(detail, ConnectivityManager.TYPE_MOBILE, 0, connected, state));
	}

	private SharedPreferences prefs(String name) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	private JSONObject pendingEvents() {
		try {
			// A missing key reads as "{}", an empty object whose length is 0. Parse errors become
			// AssertionError, so callers need no throws clause.
			return new JSONObject(prefs(EVENT_PREFS).getString("eventData", "{}"));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Returns the first notification of that kind, or fails listing everything that was sent.
	 */
	private static JSONObject record(JSONArray sent, String kind) throws Exception {
		for (int i = 0; i < sent.length(); i++) {
			if (kind.equals(sent.getJSONObject(i).getString("kind"))) {
				return sent.getJSONObject(i);
			}
		}
		throw new AssertionError("no " + kind + " notification in " + sent);
	}

	private static JSONArray waitForReceived(int count) {
		// Waits for at least count records, then fetches the list again, so the result can hold
		// more than count.
		AppDriver.waitFor(count + " tracker notification(s)", () -> received().length() >= count);
		return received();
	}

	private static JSONArray received() {
		try {
			return new JSONArray(standIn("received"));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static String standIn(String call) throws IOException {
		// Sends a GET to the base address plus the call name; the body is read whole as UTF-8, and
		// the connection is closed in every case.
		HttpURLConnection connection = (HttpURLConnection) new URL(STANDIN + call).openConnection();
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} finally {
			connection.disconnect();
		}
	}

	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		// setAccessible lets private fields be written, and the null receiver works because the
		// field is static.
		field.setAccessible(true);
		field.set(null, value);
	}

	@Test
	public void bareReferrerSegmentsAndEventIdsWithSpacesStillReachTheTracker() throws Exception {
		// utm_medium has no equals sign and utm_term has an empty value; the click id that follows
		// them must still be found.
		referrer("utm_source=ads&utm_medium&utm_term=&utm_campaign=mirirex&utm_content=click9");
		// An event id containing a space must arrive unchanged.
		MirirexTracker.getInstance(context).eventNotify("room booked", Collections.singletonMap("hotel", "Hotel Sol"));

		JSONArray sent = waitForReceived(2);
		assertEquals("click9", record(sent, "download").getString("clickId"));
		assertEquals("room booked", record(sent, "event").getJSONObject("params").getString("eventid"));
	}
}
