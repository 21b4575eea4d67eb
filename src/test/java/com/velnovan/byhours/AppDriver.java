package com.velnovan.byhours;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TextView;

import com.roomorama.caldroid.CaldroidFragment;

import com.velnovan.byhours.local.FiltersController;
import com.velnovan.byhours.local.HotelDataController;
import com.velnovan.byhours.local.LocalFragmentManager;
import com.velnovan.byhours.ws.WSControllerClient;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.Instant;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import hirondelle.date4j.DateTime;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandIn;

/**
 * Drives the app as Android would: starts the manifest's launcher activity, follows the activities
 * it starts, and runs the main looper while background work (Volley, AsyncTask, image loading)
 * answers from the stand-in server.
 */
public final class AppDriver {

	private AppDriver() {
	}

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Starts the stand-in server (once per JVM), sets the device clock to today (Robolectric's starts
	 * in 1970), marks the walkthrough as seen or not, and starts without the process-wide singletons
	 * that a new process wouldn't have (currency, last search, screen stacks, filters, web-service
	 * client).
	 */
	public static void prepare(boolean firstLaunch) {
		StandIn.start();
		try {
			for (Class<?> type : new Class<?>[] { HotelDataController.class, LocalFragmentManager.class }) {
				// Fields are found by name. Renaming one in those classes makes every prepare fail
				// with an AssertionError.
				Field instance = type.getDeclaredField("instance");
				instance.setAccessible(true);
				instance.set(null, null);
			}
			// currentAPI must start null, because launch waits for the version check to set it
			// again.
			for (String name : new String[] { "mInstance", "currentAPI" }) {
				Field client = WSControllerClient.class.getDeclaredField(name);
				client.setAccessible(true);
				client.set(null, null);
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		// FiltersController is cleared through its own reset, not replaced.
		FiltersController.getInstance().reset();
		// The device clock then stays at this instant until the looper is advanced with idleFor.
		SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
		// commit() writes at once, so the splash reads this flag.
		PreferenceManager.getDefaultSharedPreferences(context()).edit()
				.putBoolean("isFirstTime", firstLaunch).commit();
	}

	/** Starts the launcher activity and returns the activity the splash opens after its delay. */
	public static Activity launch() {
		Intent launcher = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
		assertNotNull("no launcher activity in the manifest", launcher);
		Activity splash = start(launcher);
		// The splash's version check answers within its three seconds on a device.
		waitFor("version check", () -> WSControllerClient.getCurrentAPI() != null);
		// Moves the device clock three seconds so the splash's delayed start runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return follow(splash);
	}

	/** Starts the activity an intent names, as the system would. */
	public static Activity start(Intent intent) {
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			// setup() takes the activity through create, start and resume, and makes it visible.
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Starts the activity that the given one asked for last. */
	public static Activity follow(Activity from) {
		// getNextStartedActivity removes the intent it returns, so each started activity is
		// followed once.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull(from.getClass().getSimpleName() + " started no activity", next);
		return start(next);
	}

	/** Opens the app on its home tab (walkthrough already seen). */
	public static FragmentActivity openTabs() {
		prepare(false);
		FragmentActivity tabs = (FragmentActivity) launch();
		// The home fragment is attached after the activity starts, so the wait is for its arrival.
		waitFor("home tab", () -> shown(tabs) != null);
		return tabs;
	}

	/** The fragment shown in the tabs' container. */
	public static Fragment shown(FragmentActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.TabsActivity_fragment);
	}

	/** Waits until the tabs' container shows a fragment of that type with its view, and returns it. */
	@SuppressWarnings("unchecked")
	public static <T extends Fragment> T waitShown(FragmentActivity tabs, Class<T> type) {
		// A fragment can be attached before its view is created.
		waitFor(type.getSimpleName(), () -> type.isInstance(shown(tabs)) && shown(tabs).getView() != null);
		return (T) shown(tabs);
	}

	/**
	 * Runs the main looper until the condition holds; background threads answer meanwhile. The
	 * deadline is on the host's clock: the device's stands still.
	 */
	public static void waitFor(String what, BooleanSupplier condition) {
		Instant deadline = Instant.now().plusSeconds(20);
		while (true) {
			// idle() runs only tasks due at the frozen device time. The sleep below gives
			// background threads time to post their results.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (Instant.now().isAfter(deadline)) {
				throw new AssertionError("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Grants the location permission, turns GPS and network location on and places the device. */
	public static void placeDevice(double latitude, double longitude) {
		// Both permissions are granted, whichever one the app asks for.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager manager = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		// A fresh fix on the host clock, which prepare also gave the device.
		location.setTime(System.currentTimeMillis());
		// Only GPS gets a last fix; the network provider is on but has none.
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
	}

	public static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull("no view " + activity.getResources().getResourceEntryName(id), view);
		view.performClick();
		// Runs what the click posted before the caller checks anything.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The row of a list or grid at that position, once laid out: a finger only taps a row on screen. */
	public static View row(AbsListView list, int position) {
		waitFor("row " + position, () -> onScreen(list, position) != null);
		return onScreen(list, position);
	}

	/** The row at that position if it is laid out; a row below the last one shown is scrolled to, as a finger would. */
	public static View onScreen(AbsListView list, int position) {
		// Only scrolls down. A row above the first visible one gives getChildAt a negative index,
		// which returns null.
		if (list.getChildCount() > 0 && position > list.getLastVisiblePosition()) {
			list.setSelection(position);
		}
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Opens the calendar dialog with its button, turns on to the day's month and taps the day. */
	public static void pickDate(FragmentActivity tabs, int button, Calendar day) {
		click(tabs, button);
		CaldroidFragment calendar = (CaldroidFragment) tabs.getSupportFragmentManager().findFragmentByTag("CALDROID_DIALOG_FRAGMENT");
		assertNotNull("no calendar dialog", calendar);
		// Caldroid's getMonth() runs 1 to 12 and Calendar's 0 to 11, hence the +1. year×12+month
		// orders months across years, so December of one year is below January of the next. Only
		// the forward arrow is pressed, so the day must not fall before the month shown.
		while (calendar.getYear() * 12 + calendar.getMonth() < day.get(Calendar.YEAR) * 12 + day.get(Calendar.MONTH) + 1) {
			calendar.getRightArrowButton().performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The pager's item index maps onto the NUMBER_OF_PAGES page fragments and adapters by this
		// modulo.
		int page = calendar.getDateViewPager().getCurrentItem() % CaldroidFragment.NUMBER_OF_PAGES;
		// The grid holds date4j DateTimes at midnight, so every time part is 0 for equals to
		// match.
		DateTime wanted = new DateTime(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH), 0, 0, 0, 0);
		int position = calendar.getDatePagerAdapters().get(page).getDatetimeList().indexOf(wanted);
		assertTrue(day.getTime() + " not in the calendar", position >= 0);
		GridView grid = calendar.getFragments().get(page).getGridView();
		// The tap needs the laid-out row view, so row() waits for it first.
		grid.performItemClick(row(grid, position), position, position);
		waitFor("calendar closed", () -> !calendar.isAdded());
	}

	/** Runs a tap with the stand-in server out of reach, as with the network lost, and returns the error dialog's text. */
	public static String errorWithServerDown(Runnable tap) {
		// finally restarts the server even when the wait times out, so later tests still have one.
		StandIn.stop();
		try {
			tap.run();
			waitFor("error dialog", () -> {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && d.findViewById(R.id.ErrorDialog_text) != null;
			});
			return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.ErrorDialog_text)).getText().toString();
		} finally {
			StandIn.start();
		}
	}
}
