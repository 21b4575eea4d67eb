/*
 * Sends install and custom events to a tracking server as HTTP GET requests, and queues them
 * through the DAO when offline or when a send fails. Public entry points build a JSON object and
 * tag it with reqType, eventid and reqPending. They post it as a string inside a Message to a
 * Handler. The handler checks connectivity: when offline it stores the event, and when online it
 * starts a DispatchNotify thread. That thread builds the URL, sends it, deletes the stored copy on
 * status 200 and stores a fresh event on failure. The reqPending flag marks events already read
 * from storage, so they are not stored a second time. Context, DAO and credentials are static
 * state shared by the singleton, the handler and worker threads.
 */
package com.mirirex.tracker;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.mirirex.tracker.dao.MirirexTrackerDAO;
import com.mirirex.tracker.other.MirirexUtils;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.auth.InvalidCredentialsException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class MirirexTracker {

	/**
	 * Created lazily by getInstance; it stays null if construction throws, so a later call tries
	 * again.
	 */
	private static MirirexTracker instance = null;
	
	/** Context used for various Android interactions. */
	private static Context _context = null;
	private static MirirexTrackerDAO dao = null;

	private static final String INSTALL_TRACK_SERVICE_BASE_URL = "http://tracker.adtrack.example/hyperad/tracking/";

	private static final String BASEURLEVENTS = "http://tracker.adtrack.example/hyperad/tracking/event?";
	/**
	 * Set once in the constructor from the credentials asset and appended unencoded to every
	 * notification URL.
	 */
	private static String mirirexCredentials = null;

	/**
	 * Used as Message.what; buildRequestMessage rejects any other type.
	 */
	private static final int HANDLER_MESSAGE_INSTALL_NOTIFY = 0;
	private static final int HANDLER_MESSAGE_CUSTOM_EVENT_NOTIFY = 1;

	public static boolean LOG;

	/**
	 * A Handler made with the no-argument constructor binds to the Looper of the thread that
	 * builds the tracker, so the first getInstance call must come from a thread with a Looper.
	 */
	MirirexResponseHandler myHandler = new MirirexResponseHandler(this);

	static class MirirexResponseHandler extends Handler {

		/**
		 * Held weakly so pending messages don't keep the tracker alive; if it has been cleared,
		 * the resulting exception lands in the generic catch and the message is dropped.
		 */
		WeakReference<MirirexTracker> _tracker;

		MirirexResponseHandler(MirirexTracker tracker) {
			this._tracker = new WeakReference<MirirexTracker>(tracker);
		}

		@Override
		public void handleMessage(Message msg) {
			try {
				MirirexTracker trackClass = this._tracker.get();
				MirirexTrackerDAO _dao = trackClass.getDao();
				String messageValue = "";

				// The payload is the string form of the JSON built by buildRequestMessage, which
				// always sets eventid and reqPending.
				messageValue = (String) msg.obj;
				JSONObject msgJson = new JSONObject(messageValue);
				String eventId = msgJson.getString("eventid");

				boolean wasPendingEvent = false;
				if (msgJson.getBoolean("reqPending"))
					wasPendingEvent = msgJson.getBoolean("reqPending");


				// When offline, a fresh event is stored for later, while a pending one is left
				// where it already is in storage. When online, either message type is dispatched
				// on a new thread.
				if (!MirirexUtils.isConnectedToInternet(MirirexTracker._context) && (msg.what == HANDLER_MESSAGE_INSTALL_NOTIFY)) {
					if(!wasPendingEvent)
						_dao.storeReferralParams(msgJson);
					if (LOG)
						Log.d("Server Notified?", String.valueOf(Boolean.FALSE) + ": No Connectivity, transmission queued!");
				}
				else if (!MirirexUtils.isConnectedToInternet(MirirexTracker._context) && (msg.what == HANDLER_MESSAGE_CUSTOM_EVENT_NOTIFY)) {
					if(!wasPendingEvent)
						_dao.storeEventParameters(msgJson);
				    if (LOG)
					Log.d("Server Notified?", String.valueOf(Boolean.FALSE) + ": No Connectivity, transmission queued!");
				}
				else if (MirirexUtils.isConnectedToInternet(MirirexTracker._context) && (msg.what == HANDLER_MESSAGE_INSTALL_NOTIFY || msg.what == HANDLER_MESSAGE_CUSTOM_EVENT_NOTIFY)) {
					if (LOG)
						Log.d("Notifying event [" + eventId + "]", "");
					try {
						doRequest(msgJson, eventId, wasPendingEvent, _dao);
					} catch (Exception e) {
						if (LOG)
							Log.d("Error notifying event [" + eventId + "]", String.valueOf(e).toString());
					}
				}

			} catch (JSONException e) {
				if (LOG)
					Log.e("Problem building JSON within response handler", String.valueOf(e).toString());
			} catch (Exception generice) {
				if (LOG)
					Log.e("Error handling message", String.valueOf(generice).toString());
			}

		}

		private void doRequest(JSONObject params, String eventId, boolean wasPendingEvent, MirirexTrackerDAO dao) {
			Runnable r = new DispatchNotify(eventId, params, wasPendingEvent, dao);

			Thread t = new Thread(r);
			t.start();
		}

		private class DispatchNotify implements Runnable {

			private JSONObject _params = null;
			private boolean _wasPendingEvent = false;
			private String _eventId = null;
			private MirirexTrackerDAO _dao = null;

			public DispatchNotify(String eventId, JSONObject params, boolean wasPendingEvent, MirirexTrackerDAO dao) {
				this._params = params;
				this._wasPendingEvent = wasPendingEvent;
				this._eventId = eventId;
				this._dao = dao;
			}

			@Override
			public void run() {

				try {
					// Add eventId to JSON Object
					_params.put("eventid", _eventId);

					String notifyUrl = "";
					try {
						// Build URL (install or customevent)
						if ("install".equalsIgnoreCase(_eventId)) {
							notifyUrl = buildInstallNotificationURL(_params);
						} else {
							notifyUrl = buildEventUrl(_params);
						}
						// A 16-character random suffix makes every attempt's URL distinct.
						notifyUrl += "&rand=" + MirirexUtils.randomString(16);
					} catch (Exception e) {
						if (LOG)
							Log.d("Error building instance notification URL", String.valueOf(e).toString());
						return;
					}

					if (LOG)
						Log.d("notifyUrl", notifyUrl);

					HttpGet httpGet = new HttpGet(notifyUrl);

					HttpParams httpParameters = new BasicHttpParams();
					// Connect timeout is 3000 ms and read timeout 5000 ms; a timeout throws and is
					// handled by the catch below like any other failure.
					int timeoutConection = 3000;
					HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConection);
					int timeoutSocket = 5000;
					HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

					DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);

					HttpResponse response = httpClient.execute(httpGet);
					int statusCode = response.getStatusLine().getStatusCode();
					if (LOG)
						Log.d("Http Response", response.getStatusLine().toString());
					// The body is consumed so the connection is released before the status is
					// checked.
					response.getEntity().consumeContent();
					// Only exactly 200 counts as success; any other status, including other 2xx
					// codes, goes down the failure path.
					if (statusCode != 200)
						throw new Exception("Server notified error status [" + statusCode + "] while notifying install event.");

					// Clear the stored install or event preferences
					if ("install".equalsIgnoreCase(_eventId))
						_dao.deleteAllInstallPreferences();
					else {
						String reqId = _params.getString("reqid");
						_dao.deleteEventPreferences(reqId);
					}

					if (LOG)
						Log.d("Complete", "Tracking server notified. Pending event [" + _eventId + "] has been removed.");
				} catch (Exception e) {

					if (LOG)
						Log.e("Problem sending event [" + _eventId + "] to the server", String.valueOf(e).toString());

					// Pending events are not stored again; their stored copy stays and is retried
					// on the next batch.
					if (!_wasPendingEvent) {
						if ("install".equalsIgnoreCase(_eventId))
							_dao.storeReferralParams(_params);
						else
							_dao.storeEventParameters(_params);

						if (LOG)
							Log.d("Storing event [" + _eventId + "] within queue", "");
					}

				}

			}

		}

		public class SendEventsAsync extends AsyncTask<Runnable, Void, Void> {

			@Override
			protected Void doInBackground(Runnable... mr) {
				return null;
			}

		}

	}

	/** Private constructor. */
	private MirirexTracker() {
	}

	/**
	 * Constructor to build an instance of the tracker library.
	 * 
	 */
	private MirirexTracker(Context context) throws InvalidCredentialsException {

		// Any failure here surfaces as InvalidCredentialsException, so getInstance never keeps a
		// half-built instance.
		try {
			this._context = context;
			LOG = MirirexUtils.LOG;

			// Checking the existence of the credentials file and reading
			// credentials mapped as JSON Object
			String credentials = MirirexUtils.jsonToStringFromAssetFolder("credentials.json", _context);
			credentials = MirirexUtils.jsonFileToJavaObjectsParsing(credentials);

			mirirexCredentials = credentials;
			// The DAO must be set before the flush below, because downloadNotify and
			// eventNotifyBatch read it through getDao.
			setDao(MirirexTrackerDAO.getInstance(_context));
			

		} catch (InvalidCredentialsException ic) {
			if (LOG)
				Log.d("Invalid credentials file has been configured", String.valueOf(ic).toString());
			throw ic;
		} catch (Exception e) {
			if (LOG)
				Log.d("Error initializing MirirexTracker singleton", String.valueOf(e).toString());
			throw new InvalidCredentialsException("Error initializing MirirexTracker singleton", e);
		}

		// Check for pending downloads and events
		if (MirirexUtils.isConnectedToInternet(context)) {
			downloadNotify(null);
			eventNotifyBatch();
		}
		else {
			if (LOG)
				Log.d("MirirexTracker initialized without connectivity", "");
		}

	}

	// Singleton Constructor
	public synchronized static MirirexTracker getInstance(Context context) throws InvalidCredentialsException {
		// Synchronized so concurrent first calls build only one instance.
		if (instance == null) {
			instance = new MirirexTracker(context);
		}
		return instance;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException();
	}

	// Install Notify method that can be used with an external intent or a cached install for later use (pending event)
	public void downloadNotify(JSONObject referrerParams) {

		// A null argument means "resend the stored install"; the stored copy sits under the
		// "install" key and is flagged as pending.
		boolean sendingStored = false;
		if (referrerParams == null) {
			JSONObject storedParams = getDao().retrieveReferralParams();

			if (storedParams == null || storedParams.isNull("install")) {
				if (LOG)
					Log.d("There is no stored/pending install event to be sent", "");
				return;
			} else
				sendingStored = true;

			try {
				referrerParams = (JSONObject) storedParams.get("install");
			} catch (Exception e) {
				if (LOG)
					Log.e("Error retrieving install pending event from storage", String.valueOf(e).toString());
				return;
			}
		}

		// Handler handling serial way to make requests.
		myHandler.sendMessage(buildRequestMessage(myHandler, "install", HANDLER_MESSAGE_INSTALL_NOTIFY, referrerParams, sendingStored));

	}

	protected void eventNotifyBatch() {

		// Each value in the returned object is one stored event's parameters, re-sent with the
		// pending flag so failures don't duplicate it.
		JSONObject list = getDao().getAllPendingEvents();

		Iterator<String> objItr = list.keys();
		while (objItr.hasNext()) {

			String objKey = objItr.next();
			try {
				JSONObject params = list.getJSONObject(objKey);
				commonEventNotify(params, true);
			} catch (JSONException e) {
				if (LOG)
					Log.d("Error getting request parameters (JSONObject) from ", String.valueOf(e).toString());
			}

		}

	}

	// Public method to be called for custom events.
	public void eventNotify(String eventId, Map<String, String> eventDetails) {

		// For example eventNotify("purchase", details) builds {eventid: "purchase"} plus the
		// custom attributes and device data. Only keys starting with "custom" inside the "custom"
		// object reach the URL.
		try {
			JSONObject params = new JSONObject();
			params.put("eventid", eventId);
			MirirexUtils.fillJSONObjectWithCustomAttributes(eventDetails, params);
			MirirexUtils.fillJSONObjectWithCommonDeviceData(_context, params);

			commonEventNotify(params, false);

		} catch (final Exception e) {

			if (LOG)
				Log.d("Error executing workaround for security issue", String.valueOf(e).toString());
			return;
		}

	}

	private void commonEventNotify(JSONObject params, Boolean sendingStored) {

		// Null or empty parameters are dropped, and so are parameters without an "eventid", since
		// the message needs an event id.
		if (params == null || params.length() == 0) {
			if (LOG)
				Log.d("Params list to be sent is empty. Potential error cause.", "");
			return;
		}

		String eventId = "";
		try {
			eventId = params.getString("eventid");
		} catch (Exception e) {
			if (LOG)
				Log.e("Error retrieving the event ID from custom event before server notification", String.valueOf(e).toString());
			return;
		}

		myHandler.sendMessage(buildRequestMessage(myHandler, eventId, HANDLER_MESSAGE_CUSTOM_EVENT_NOTIFY, params, sendingStored));

	}

	private static String buildInstallNotificationURL(JSONObject params) throws Exception {
		if (params == null)
			throw new Exception("Param list is empty");

		// With clickId "abc" the URL becomes the base path +
		// "abc/action/download?package=…&deviceid=…&androidid=…&date=…&credentials=…". Only the
		// click id was encoded earlier; the other values are appended as they are.
		String notifyUrl = INSTALL_TRACK_SERVICE_BASE_URL + params.getString("clickId") + "/action/download?" + "package=" + params.getString("packageName")
				+ "&deviceid=" + params.getString("deviceId") + "&androidid=" + params.getString("androidId") + "&date=" + params.getString("eventTime")
				+ "&credentials=" + mirirexCredentials;
		return notifyUrl;
	}

	private static String buildEventUrl(JSONObject params) throws Exception {

		if (params == null)
			throw new Exception("Param list is empty");

		try {
			// Only eventid is URL-encoded here; reqid, device fields, version and appid are
			// appended raw.
			String s = BASEURLEVENTS + "credentials=" + mirirexCredentials + "&" + "eventid=" + URLEncoder.encode(params.getString("eventid"), "UTF-8") + "&" + "reqid=" + params.getString("reqid")
					+ "&" + "androidid=" + params.getString("androidId") + "&" + "deviceid=" + params.getString("deviceId") + "&" + "bundleid="
					+ params.getString("packageName") + "&" + "date=" + params.getString("eventTime") + "&" + "bundleversion=" + params.getString("softver") + "&"
					+ "appid=" + params.getString("appid");

			// Custom attributes are appended as extra query pairs, and only for keys beginning
			// with "custom"; others in that object are skipped.
			Iterator<String> objItr = params.getJSONObject("custom").keys();
			while (objItr.hasNext()) {
				final String objKey = objItr.next();
				if (objKey.startsWith("custom"))
					s = s + "&" + objKey + "=" + params.getJSONObject("custom").getString(objKey);
			}

			return s;

		} catch (Exception e) {
			if (LOG)
				Log.d("Error building request for custom event", String.valueOf(e).toString());
			return null;
		}
	}

	private Message buildRequestMessage(Handler handler, String eventId, int msgType, JSONObject params, boolean wasPendingEvent) {

		// Returns null for a null handler, an empty event id or an unknown message type.
		if (handler == null || eventId == null || eventId.length() == 0 || (msgType != HANDLER_MESSAGE_INSTALL_NOTIFY && msgType != HANDLER_MESSAGE_CUSTOM_EVENT_NOTIFY))
			return null;

		Message message = null;

		try {
			// These tags are written into the caller's object itself; the Message carries its
			// string form, so later edits to the object don't reach the handler.
			params.put("reqType", msgType);
			params.put("eventid", eventId);
			params.put("reqPending", wasPendingEvent);
			message = handler.obtainMessage(msgType, params.toString());
		} catch (Exception e) {
			if (LOG)
				Log.e("Error building request message to be sent to server", String.valueOf(e).toString());
			return message;
		}

		return message;
	}

	/**
	 * dao is static, so every instance and the handler see the same DAO through this getter and
	 * setDao.
	 */
	public MirirexTrackerDAO getDao() {
		return dao;
	}

	public void setDao(MirirexTrackerDAO dao) {
		this.dao = dao;
	}

}
