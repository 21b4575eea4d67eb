/*
 * Receives two broadcasts: the install-referrer broadcast and network connectivity changes, and
 * passes work from both to the tracker singleton. For an install referral it reads the "referrer"
 * extra and turns it into a JSON object of click id plus common device data. It hands that to
 * downloadNotify only when utm_campaign, lower-cased, equals "mirirex". When a connectivity change
 * reports a network, it re-sends the stored install notification first and then the stored custom
 * events. Both the tracker and DAO singletons must be obtainable first; otherwise the broadcast is
 * ignored.
 */
package com.mirirex.tracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;

import com.mirirex.tracker.dao.MirirexTrackerDAO;
import com.mirirex.tracker.other.MirirexUtils;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.auth.InvalidCredentialsException;
import org.json.JSONObject;

/***
 * 
 * ****************************************************************** Sample of
 * install referral Google Play message: referrer
 * :referrer:utm_campaign=<campaign>&utm_content=<click id>
 * 
 * *****************************************************************
 * 
 * Notice: Receiver registration within AndroidManifest is required (receiver
 * element)
 */

public class MirirexBroadcastReceiver extends BroadcastReceiver {

	/**
	 * Both actions are matched with equalsIgnoreCase, which returns false for a null action, so an
	 * intent without an action falls through both branches and does nothing.
	 */
	private static final String INSTALL = "com.android.vending.INSTALL_REFERRER";
	private static final String CONN_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";

	private static boolean LOG = MirirexUtils.LOG;

	@Override
	public void onReceive(Context context, Intent intent) {

		MirirexTracker mirirexTracker = null;
		MirirexTrackerDAO dao = null;
		try {
			// The tracker constructor wraps any setup failure, such as a missing credentials
			// asset, into InvalidCredentialsException, which ends handling of this broadcast.
			mirirexTracker = MirirexTracker.getInstance(context);
			dao = MirirexTrackerDAO.getInstance(context);
		} catch (InvalidCredentialsException e) {
			if (LOG)
				Log.d("Mirirex DAO or Tracker class has been wrongly initialized", String.valueOf(e).toString());
			return;
		}

		if (mirirexTracker == null || dao == null) {
			if (LOG)
				Log.e("Mirirex DAO or Tracker class has been wrongly initialized", "");
			return;
		}

		String action = intent.getAction();
		if (LOG) {
			if (action == null)
				Log.d("Action Received", "null");
			else
				Log.d("Action Received", action.toString());
		}

		if (INSTALL.equalsIgnoreCase(action)) {

			// Touching the extras forces them to be unparcelled so malformed bundles fail here
			try {
				final Bundle extras = intent.getExtras();
				if (extras != null)
					extras.containsKey(null);
			} catch (final Exception e) {
				if (LOG)
					Log.d("Error executing workaround for security issue", String.valueOf(e).toString());
				return;
			}

			// Expected shape, e.g. "utm_campaign=mirirex&utm_content=abc"; a null or empty value
			// makes parseReferral return null and nothing is sent.
			String referral = intent.getStringExtra("referrer");
			JSONObject referrerParams = parseReferral(context, referral);

			if (referrerParams != null)
				mirirexTracker.downloadNotify(referrerParams);

			return;
		}

		// getBooleanExtra defaults to false, so a connectivity broadcast without the
		// no-connectivity extra is treated as connected.
		if (CONN_CHANGE.equalsIgnoreCase(action)
				&& !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
			// First check for pending downloads
			mirirexTracker.downloadNotify(null);
			// Then send pending stored events
			mirirexTracker.eventNotifyBatch();
			return;
		}

	}

	/**
	 * Returns null on every rejection path (empty, undecodable, wrong campaign, any exception), so
	 * the caller only has to check for null.
	 */
	private JSONObject parseReferral(Context context, String referral) {
		Map<String, String> referralParams = new HashMap<String, String>();

		if (referral == null || referral.length() == 0) {
			if (LOG)
				Log.d("Referrer is empty", "");
			return null;
		}

		try {
			// Decoding happens before splitting, so a fully encoded referrer like
			// "utm_campaign%3Dmirirex%26utm_content%3Dabc" still splits into two pairs.
			referral = URLDecoder.decode(referral, "UTF-8");
		} catch (Exception e) {
			if (LOG)
				Log.e("Error decoding referral params", String.valueOf(e).toString());
			return null;
		}

		String[] params = referral.split("&");
		String[] pair = null;
		for (String kv : params) {
			// The limit of 2 keeps any further '=' inside the value. A piece without '=' maps to
			// an empty string, and a repeated key keeps its last value.
			pair = kv.split("=", 2);
			referralParams.put(pair[0], pair.length > 1 ? pair[1] : "");
		}

		// Only referrals whose utm_campaign matches the ad network are handled
		// (lower case considered)
		String utm_campaign = referralParams.get("utm_campaign");
		if (utm_campaign != null)
			utm_campaign = utm_campaign.toLowerCase(Locale.getDefault());
		if (LOG) {
			if (utm_campaign == null)
				Log.d("utm_campagin", "null");
			else
				Log.d("utm_campaign", utm_campaign.toString());
		}

		// Comparison runs on the lower-cased value, so "MiRiReX" is accepted while "mirirex2" or a
		// missing campaign is rejected.
		if (utm_campaign != null && utm_campaign.contentEquals("mirirex")) {
			try {

				// The click id is re-encoded because it later becomes a path segment of the
				// install notification URL.
				String clickId = URLEncoder.encode(referralParams.get("utm_content"), "UTF-8");
				if (LOG) {
					if (clickId == null)
						Log.d("utm_content", "null");
					else
						Log.d("utm_content", clickId.toString());
				}

				if (clickId == null) {
					if (LOG)
						Log.e("There is no click ID within referrer params", "");
					return null;
				}

				JSONObject referrerParams = new JSONObject();
				referrerParams.put("clickId", clickId);
				// The install URL builder later reads packageName, deviceId, androidId and
				// eventTime from this object, besides clickId.
				MirirexUtils.fillJSONObjectWithCommonDeviceData(context, referrerParams);

				return referrerParams;
			} catch (Exception e) {
				if (LOG)
					Log.e("Error parsing referrer params", String.valueOf(e).toString());
				return null;
			}

		}

		return null;
	}

}
