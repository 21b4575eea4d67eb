package com.mirirex.tracker.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.mirirex.tracker.other.MirirexUtils;

import org.json.JSONObject;

/**
 * 
 * The Class MirirexTrackerDAO is the singleton class that is used to store, retrieve or delete
 * events/referral parameters.
 */
public class MirirexTrackerDAO {

	/** The install name for preferences storage. */
	private static final String INSTALL_FIRST_TIME_OPENED = "firstTimeOpenedSMADEX442";

	/** The install name for preferences storage. */
	private static final String INSTALL_ALREADY_DISPATCHED = "dispatchedSMADEX9761";

	/** The file name for preferences storage. */
	private static final String REFER_FILE_NAME = "ReferralParamsFileSMADEX9361";

	/** The file name for preferences storage. */
	private static final String EVENT_FILE_NAME = "EventNotifyParamsFileSMADEX9123";

	/** LOG boolean. */
    private static boolean LOG;

	/** Singleton instance. */
	private static MirirexTrackerDAO instance = null;

	/** The _context. */
	private static Context _context = null;

	/**
	 * Instantiates a new MirirexTracker DAO.
	 */
	private MirirexTrackerDAO() {
    		/** empty */
	}

	/**
	 * Instantiates a new mirirex tracker DAO.
	 *
	 * @param context the context
	 */
	private MirirexTrackerDAO(final Context context) {
		// The context is kept in a static field, so every later call on the singleton uses the one
		// passed at first creation.
		_context = context;
        LOG = MirirexUtils.LOG;
	}

	/**
	 * Gets the single instance of MirirexTrackerDAO.
	 *
	 * @param context the context
	 * @return single instance of MirirexTrackerDAO
	 */
	public static synchronized MirirexTrackerDAO getInstance(final Context context) {
		// Only the first caller's context is used; later context arguments are ignored once the
		// instance exists.
		if (instance == null) {
			instance = new MirirexTrackerDAO(context);
		}
		return instance;
	}

	/**
	 * (non-Javadoc).
	 *
	 * @return MirirexTrackerDAO
	 * @throws CloneNotSupportedException the clone not supported exception
	 * @see java.lang.Object#clone()
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		// Cloning is refused so the singleton cannot be duplicated.
		throw new CloneNotSupportedException();
	}

	/**
	 * Store in shared prefs the install referral parameters.
	 *
	 * @param params the params
	 */
	public synchronized void storeReferralParams(final JSONObject params) {
		SharedPreferences installEventStorage = this.getInstallEventStorage();
		SharedPreferences.Editor storageUpdate = installEventStorage.edit();

		// Overwrites any earlier referral data; only the latest params are kept under "install".
		storageUpdate.putString("install", params.toString());

		// commit writes synchronously, so the value is on disk before the method returns.
		storageUpdate.commit();
	}

	/**
	 * Delete all install referral preferences stored.
	 */
	public synchronized void deleteAllInstallPreferences() {
		SharedPreferences installEventStorage = this.getInstallEventStorage();
		SharedPreferences.Editor installErasingPrefs = installEventStorage.edit();

		// Clears the whole referral file, including the first-time-opened and already-dispatched
		// flags.
		installErasingPrefs.clear();
		installErasingPrefs.commit();
	}

	/**
	 * Delete all events preferences stored.
	 */
	public synchronized void deleteAllEventsPreferences() {
		SharedPreferences eventsStorage = this.getEventsStorage();
		SharedPreferences.Editor installErasingPrefs = eventsStorage.edit();

		installErasingPrefs.clear();
		installErasingPrefs.commit();
	}

	/**
	 * Delete all preferences stored.
	 */
	public synchronized void deleteAllPreferences() {
		// Install storage is cleared before event storage; both run under this object's lock.
		this.deleteAllInstallPreferences();
		this.deleteAllEventsPreferences();
	}

	/**
	 * Store event parameters.
	 *
	 * @param eventDetails the event details
	 */
	public synchronized void storeEventParameters(final JSONObject eventDetails) {
		SharedPreferences eventsStorage = this.getEventsStorage();
		SharedPreferences.Editor storageUpdate = eventsStorage.edit();
		// Pending events live as one JSON object keyed by request id; "{}" makes an empty store
		// parse as zero entries.
		String jStorageString = eventsStorage.getString(MirirexUtils.PENDING_EVENTS_CONTAINER, "{}");

		try {
			JSONObject jStorageObj = new JSONObject(jStorageString);
			int size = jStorageObj.length();
			// Throws if "reqid" is absent, which skips storing and lands in the catch below.
			String reqId = eventDetails.getString("reqid");

			// Stores only a request id not already present, and only while fewer than 50 events
			// are pending; the 51st distinct event is dropped silently.
			if (((size <= 0) || !jStorageObj.has(reqId)) && (size >= 0) && (size < 50)) {
				jStorageObj.put(reqId, eventDetails);
				jStorageString = jStorageObj.toString();
				storageUpdate.putString(MirirexUtils.PENDING_EVENTS_CONTAINER, jStorageString);
				storageUpdate.commit();
			}
		} catch (final Exception e) {
            // Parse or key errors drop the event; nothing is written to storage.
            if (LOG) Log.d("Error storing event.", e.toString());
		}
	}





	///////////////////////////////
	////STORE AND RETRIEVE USAGE///////
	///////////////////////////////










	/**
	 * Retrieve referral params request object.
	 *
	 * @return the jSON object
	 */
	public synchronized JSONObject retrieveReferralParams() {
		JSONObject params = new JSONObject();
		SharedPreferences installEventStorage = this.getInstallEventStorage();

		// Null means no referral was ever stored; the empty object is returned in that case.
		String json = installEventStorage.getString("install", null);

		if (json != null) {
			try {
				JSONObject jObj = new JSONObject(json);

				params.put("install", jObj);

			} catch (final Exception e) {
                if (LOG) Log.e("JSON Parser", "Error parsing data " + e.toString());
				// A corrupt stored value yields null rather than an empty object, so callers must
				// handle both.
				params = null;
			}
		}

		return params;
	}

	/**
	 * Gets the shared prefs reference for the install referral.
	 *
	 * @return the shared preferences
	 */
	private SharedPreferences getInstallEventStorage() {

		// Throws if getInstance was never given a non-null context.
		return MirirexTrackerDAO._context.getSharedPreferences(
				REFER_FILE_NAME,
				Context.MODE_PRIVATE);
	}

	/**
	 * Gets the events storage.
	 *
	 * @return the events storage
	 */
	private SharedPreferences getEventsStorage() {

		return MirirexTrackerDAO._context.getSharedPreferences(
				EVENT_FILE_NAME,
				Context.MODE_PRIVATE);
	}

	/**
	 * Checks if is install already notified .
	 *
	 * @return true, if is install already notified
	 */
	public synchronized boolean isInstallAlreadyNotified() {

		SharedPreferences installEventStorage = this.getInstallEventStorage();
		return installEventStorage.getBoolean(INSTALL_ALREADY_DISPATCHED, false);
	}

	/**
	 * Sets the install already notified.
	 *
	 * @param notified the new install already notified
	 */
	public synchronized void setInstallAlreadyNotified(Boolean notified) {

		SharedPreferences installEventStorage = this.getInstallEventStorage();
		SharedPreferences.Editor edit = installEventStorage.edit();
		edit.putBoolean(INSTALL_ALREADY_DISPATCHED, notified);
		edit.commit();
	}

	/**
	 * First time opened.
	 *
	 * @return true, if first the app is opened for the first time
	 */
	public synchronized boolean firstTimeOpened() {

		SharedPreferences installEventStorage = this.getInstallEventStorage();
		// Defaults to true, so a fresh install reads as first open until set to false.
		return installEventStorage.getBoolean(INSTALL_FIRST_TIME_OPENED, true);
	}

	/**
	 * Sets the first time opened .
	 *
	 * @param firstTime the new first time opened
	 */
	public synchronized void setFirstTimeOpened(Boolean firstTime) {

		SharedPreferences installEventStorage = this.getInstallEventStorage();
		SharedPreferences.Editor edit = installEventStorage.edit();
		edit.putBoolean(INSTALL_FIRST_TIME_OPENED, firstTime);
		edit.commit();
	}




	/**
	 * Delete event preferences.
	 *
	 * @param requestId the request id
	 */
	public synchronized void deleteEventPreferences(final String requestId) {
		SharedPreferences eventsStorage = this.getEventsStorage();
		SharedPreferences.Editor storageUpdate = eventsStorage.edit();
		String jStorageString = eventsStorage.getString(MirirexUtils.PENDING_EVENTS_CONTAINER, "{}");

		try {
			JSONObject jStorageObj = new JSONObject(jStorageString);
			// Removing an absent id is harmless; the unchanged store is still rewritten.
			jStorageObj.remove(requestId);
			jStorageString = jStorageObj.toString();
			storageUpdate.putString(MirirexUtils.PENDING_EVENTS_CONTAINER, jStorageString);
			storageUpdate.commit();
		} catch (final Exception e) {
            if (LOG) Log.e("Error deleting event.", "Error parsing data " + e.toString());
		}
	}

	/**
	 * Gets all pending events.
	 *
	 * @return the all pending events JSONObject
	 */
	public synchronized JSONObject getAllPendingEvents() {
		JSONObject list = new JSONObject();

		try {
			SharedPreferences eventsStorage = this.getEventsStorage();
			String jStorageString = eventsStorage.getString(MirirexUtils.PENDING_EVENTS_CONTAINER,
					"{}");
			// On a parse failure the empty object from above is returned.
			list = new JSONObject(jStorageString);
		} catch (final Exception e) {
            if (LOG) Log.e("Error retrieving pending events list.", e.toString());
		}

		return list;
	}

}
