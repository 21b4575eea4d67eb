/*
 * Static helpers for the tabbed hotel-booking screens: swapping fragments in a container,
 * animating the tab bar, building dialogs and toasts, cropping bitmaps, formatting prices and
 * dates, and reading or writing the saved bookings list in shared preferences. The fragment
 * helpers share two static fields: a paused flag that callers keep current through setPaused, and
 * a single pending transaction slot. While paused, a replace transaction is parked in that slot
 * instead of being committed, and executePending commits it once the flag is cleared. The attach
 * methods end by casting the activity to TabsActivity to set filter visibility, so they expect
 * that activity type.
 */
package com.velnovan.byhours.gui.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velnovan.byhours.R;
import com.velnovan.byhours.gui.FiltersFragment;
import com.velnovan.byhours.gui.HotelListFragment;
import com.velnovan.byhours.gui.TabsActivity;
import com.velnovan.byhours.gui.TimePickerActivity;
import com.velnovan.byhours.local.HotelDataController;
import com.velnovan.byhours.local.LocalFragmentManager;
import com.velnovan.byhours.model.Book;
import com.velnovan.byhours.model.MyBook;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Currency;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;

public class GuiUtil {

	/**
	 * Request code passed to the Play Services error dialog, so the activity can tell that result
	 * apart from its other results.
	 */
	static final int REQUEST_CODE_RECOVER_PLAY_SERVICES = 1001;
	/**
	 * Holds at most one replace transaction built while paused; a second one parked before
	 * executePending runs overwrites the first.
	 */
	private static FragmentTransaction pendingTransaction;
	/**
	 * Gates replace commits in the attach methods; it changes only through setPaused.
	 */
	private static boolean isPaused;

	/**
	 * Saving variant: the fragment currently in the tabs container is pushed onto the local
	 * fragment stack first, then the new fragment is added or replaced with the forward (right-in,
	 * left-out) animation. The activity must be a TabsActivity, because the filter-visibility cast
	 * at the end is unconditional.
	 */
	public static void attachFragment(FragmentActivity activity, int containerViewId,
			Fragment fragment) {
		// Retaining the instance keeps this fragment object across configuration changes while it
		// stays on the stack.
		fragment.setRetainInstance(true);
		if (activity instanceof TabsActivity)
			((TabsActivity) activity).checkIncomingFragment(fragment);

		if (pushToFragmentStack(activity, fragment)) {
			FragmentManager fragmentManager = activity.getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.setCustomAnimations(R.anim.fragment_right_in_animation,
					R.anim.fragment_left_out_animation);
			// An empty container gets an add, which is committed at once even when paused; only
			// the replace path waits for the pending slot.
			if (fragmentManager.findFragmentById(containerViewId) == null) {
				fragmentTransaction.add(containerViewId, fragment);
				fragmentTransaction.commit();
			} else {
				fragmentTransaction.replace(containerViewId, fragment);
				if (!isPaused) {
					fragmentTransaction.commit();
				} else {
					pendingTransaction = fragmentTransaction;
				}
			}
			// The filters control is shown only for the hotel list and the filters screen
			// themselves and hidden for every other fragment.
			if (fragment instanceof HotelListFragment || fragment instanceof FiltersFragment) {
				((TabsActivity) activity).setFiltersVisibility(View.VISIBLE);
			} else {
				((TabsActivity) activity).setFiltersVisibility(View.GONE);
			}
		}
	}

	/**
	 * Same add-or-replace flow as attachFragment, but nothing is pushed onto the local stack and
	 * the instance is not retained.
	 */
	public static void attachFragmentWithoutSaving(FragmentActivity activity, int containerViewId,
			Fragment fragment) {
		if (activity instanceof TabsActivity)
			((TabsActivity) activity).checkIncomingFragment(fragment);

		FragmentManager fragmentManager = activity.getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		Fragment lastFragment = activity.getSupportFragmentManager().findFragmentById(
				R.id.TabsActivity_fragment);
		// Leaving the filters screen plays the reverse slide (left-in, right-out); any other
		// current fragment, or none, gets the forward slide.
		if (lastFragment != null && lastFragment instanceof FiltersFragment) {
			fragmentTransaction.setCustomAnimations(R.anim.fragment_left_in_animation,
					R.anim.fragment_right_out_animation);
		} else {
			fragmentTransaction.setCustomAnimations(R.anim.fragment_right_in_animation,
					R.anim.fragment_left_out_animation);
		}
		if (fragmentManager.findFragmentById(containerViewId) == null) {
			fragmentTransaction.add(containerViewId, fragment);
			fragmentTransaction.commit();
		} else {
			fragmentTransaction.replace(containerViewId, fragment);
			if (!isPaused) {
				fragmentTransaction.commit();
			} else {
				pendingTransaction = fragmentTransaction;
			}
		}
		if (fragment instanceof HotelListFragment || fragment instanceof FiltersFragment)
			((TabsActivity) activity).setFiltersVisibility(View.VISIBLE);
		else
			((TabsActivity) activity).setFiltersVisibility(View.GONE);
	}

	public static void executePending(FragmentActivity activity) {
		// Runs only once the activity is no longer paused. A transaction can be committed only
		// once, and a commit refused because state was already saved counts as that one, so it is
		// committed allowing state loss: the transition survives but may be lost on restore.
		if (pendingTransaction != null && !isPaused) {
			pendingTransaction.commitAllowingStateLoss();
			// Cleared so the same transaction is never committed twice.
			pendingTransaction = null;
		}
	}

	/**
	 * Overload where the caller picks the direction: true gives the reverse slide used when the
	 * previous fragment is being discarded, false the forward slide.
	 */
	public static void attachFragmentWithoutSaving(FragmentActivity activity, int containerViewId,
			Fragment fragment, boolean lastFragmentDestroyed) {
		if (activity instanceof TabsActivity)
			((TabsActivity) activity).checkIncomingFragment(fragment);

		FragmentManager fragmentManager = activity.getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		if (lastFragmentDestroyed) {
			fragmentTransaction.setCustomAnimations(R.anim.fragment_left_in_animation,
					R.anim.fragment_right_out_animation);
		} else {
			fragmentTransaction.setCustomAnimations(R.anim.fragment_right_in_animation,
					R.anim.fragment_left_out_animation);
		}

		if (fragmentManager.findFragmentById(containerViewId) == null) {
			fragmentTransaction.add(containerViewId, fragment);
			fragmentTransaction.commit();
		} else {
			fragmentTransaction.replace(containerViewId, fragment);
			if (!isPaused) {
				fragmentTransaction.commit();
			} else {
				pendingTransaction = fragmentTransaction;
			}
		}

		if (fragment instanceof HotelListFragment || fragment instanceof FiltersFragment) {
			((TabsActivity) activity).setFiltersVisibility(View.VISIBLE);
		} else {
			((TabsActivity) activity).setFiltersVisibility(View.GONE);
		}
	}

	// Pushes the currently shown fragment onto the shared stack; always allows the attach
	public static boolean pushToFragmentStack(FragmentActivity activity, Fragment fragment) {
		LocalFragmentManager fragmentUtilFragmentManager = LocalFragmentManager
				.getInstance(activity);
		// Stack keyed by Constants.CURRENT in the shared LocalFragmentManager instance.
		Stack<Fragment> fragmentStack = fragmentUtilFragmentManager.getFragmentStack(Constants.CURRENT);

		Fragment lastFragment = activity.getSupportFragmentManager().findFragmentById(
				R.id.TabsActivity_fragment);
		// When the container is still empty the lookup gives null, and that null is pushed as
		// well.
		fragmentStack.push(lastFragment);
		return true;
	}

	/**
	 * Stretches the whole source onto a new ARGB_8888 bitmap of exactly the given size; the aspect
	 * ratio is not kept, so a 400x200 source drawn to 100x100 is squeezed horizontally.
	 */
	public static Bitmap scaleBitmap(Context activity, Bitmap bitmap, final int IMAGE_SIZE_WIDTH,
			final int IMAGE_SIZE_HEIGHT) {

		Bitmap targetBitmap = Bitmap.createBitmap(IMAGE_SIZE_WIDTH, IMAGE_SIZE_HEIGHT,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(targetBitmap);

		Path path = new Path();
		// The clip rectangle covers the full target, so drawing is limited to the new bitmap's
		// bounds.
		path.addRect(new RectF(0, 0, IMAGE_SIZE_WIDTH, IMAGE_SIZE_HEIGHT), Path.Direction.CW);
		canvas.clipPath(path);
		canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
				new Rect(0, 0, IMAGE_SIZE_WIDTH, IMAGE_SIZE_HEIGHT), null);

		return targetBitmap;
	}

	/**
	 * Takes the largest centered square of the source and scales it in one createBitmap call. A
	 * landscape source is scaled by target height over source height, so the result is a square of
	 * side equal to the target height; otherwise the side follows the target width.
	 */
	public static Bitmap cropBitmap(Context activity, Bitmap bitmap, final int IMAGE_SIZE_WIDTH,
			final int IMAGE_SIZE_HEIGHT) {
		boolean landscapeLoad = false;

		if (bitmap != null && bitmap.getWidth() > bitmap.getHeight()) {
			landscapeLoad = true;
		} else {
			landscapeLoad = false;
		}

		float scale_factor = 0;
		if (landscapeLoad) {
			// Landscape example: a 400x200 source with target height 100 gives a factor of 0.5.
			scale_factor = IMAGE_SIZE_HEIGHT / (float) bitmap.getHeight();
		} else if (bitmap != null) {
			scale_factor = IMAGE_SIZE_WIDTH / (float) bitmap.getWidth();
		}

		Matrix scale = new Matrix();
		scale.postScale(scale_factor, scale_factor);
		Bitmap croppedBitmap;
		if (landscapeLoad) {
			int x = 0;
			if (bitmap != null) {
				// The horizontal offset centers the square: for 400x200 it is 100, cropping a
				// 200x200 square that the factor 0.5 turns into 100x100.
				x = (bitmap.getWidth() - bitmap.getHeight()) / 2;
			}
			croppedBitmap = Bitmap.createBitmap(bitmap, x, 0, bitmap.getHeight(),
					bitmap.getHeight(), scale, true);

		} else {
			int y = 0;
			if (bitmap != null) {
				// Here the offset is vertical: a 200x400 portrait gives y = 100 and a 200x200
				// square. A square source takes this branch with offset 0.
				y = (bitmap.getHeight() - bitmap.getWidth()) / 2;
			}
			croppedBitmap = Bitmap.createBitmap(bitmap, 0, y, bitmap.getWidth(),
					bitmap.getWidth(), scale, true);
		}
		return croppedBitmap;
	}

	/**
	 * The window token comes from the focused view, so when nothing has focus the call is skipped
	 * and the keyboard is left as is.
	 */
	public static void hideKeyBoard(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (activity.getWindow().getCurrentFocus() != null)
			imm.hideSoftInputFromWindow(activity.getWindow().getCurrentFocus().getWindowToken(), 0);
	}

	/**
	 * Runs only while the tab bar is shown, so repeated calls do not restart the animation. The
	 * bar is set GONE, the content fades in as the slide-out starts, and tabs stay disabled for
	 * the length of the slide.
	 */
	public static void hideTabsAnimation(final Activity activity) {
		final RelativeLayout tabsBar = (RelativeLayout) activity.findViewById(R.id.TabsActivity_tabs_layout);
		if (tabsBar.isShown()) {
			final FrameLayout fragment = (FrameLayout) activity.findViewById(R.id.TabsActivity_fragment);
			final Animation slideOut = AnimationUtils.loadAnimation(activity, R.anim.slide_out);
			final Animation fadeIn = AnimationUtils.loadAnimation(activity,
					android.R.anim.fade_in);
			fragment.setAnimation(fadeIn);
			tabsBar.setVisibility(View.GONE);
			// onAnimationEnd re-enables the tabs that are disabled just before the slide starts,
			// so the two calls always pair up once the animation finishes.
			slideOut.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					fragment.startAnimation(fadeIn);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					((TabsActivity) activity).enableTabs();
				}

			});
			((TabsActivity) activity).disableTabs();
			tabsBar.setAnimation(slideOut);
			tabsBar.startAnimation(slideOut);
		}
	}

	/**
	 * Hides the tab bar only when it is shown; no animation and no change to tab enabling.
	 */
	public static void hideTabsAnimationWithoutAnimation(final Activity activity) {
		final RelativeLayout tabsBar = (RelativeLayout) activity.findViewById(R.id.TabsActivity_tabs_layout);
		if (tabsBar.isShown()) {
			tabsBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Makes the tab bar visible unconditionally, without animation and without checking its
	 * current state.
	 */
	public static void showTabsAnimationWithoutAnimation(final Activity activity) {
		activity.findViewById(R.id.TabsActivity_tabs_layout).setVisibility(View.VISIBLE);
	}

	/**
	 * Runs only while the tab bar is not shown; tabs are enabled at once, and the bar becomes
	 * visible when the slide-in starts, not when it is scheduled.
	 */
	public static void showTabsAnimation(final Activity activity) {
		final FrameLayout fragment = (FrameLayout) activity.findViewById(R.id.TabsActivity_fragment);
		final RelativeLayout tabsBar = (RelativeLayout) activity.findViewById(R.id.TabsActivity_tabs_layout);
		if (!tabsBar.isShown()) {
			final Animation slideIn = AnimationUtils.loadAnimation(activity,
					R.anim.slide_in_from_top);
			final Animation fadeIn = AnimationUtils.loadAnimation(activity,
					android.R.anim.fade_in);
			fragment.setAnimation(fadeIn);
			slideIn.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					// Visibility is set inside onAnimationStart so the bar appears together with
					// the first frame of the slide and the content fade.
					tabsBar.setVisibility(View.VISIBLE);
					fragment.startAnimation(fadeIn);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
				}
			});
			((TabsActivity) activity).enableTabs();
			tabsBar.setAnimation(slideIn);
			tabsBar.startAnimation(slideIn);
		}
	}

	/**
	 * Returns true only when Play Services report SUCCESS. A recoverable status shows the system
	 * fix-up dialog, any other failure shows a long toast, and both return false.
	 */
	public static boolean checkPlayServices(Activity activity) {
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
		if (status != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(status)) {
				showErrorDialog(status, activity);
			} else {
				Toast.makeText(activity, "This device is not supported.", Toast.LENGTH_LONG).show();
				return false;
			}
			return false;
		}
		return true;
	}

	/**
	 * The dialog reports back to the activity under REQUEST_CODE_RECOVER_PLAY_SERVICES.
	 */
	public static void showErrorDialog(int code, Activity activity) {
		GooglePlayServicesUtil.getErrorDialog(code, activity, REQUEST_CODE_RECOVER_PLAY_SERVICES)
				.show();
	}

	/**
	 * Fills the day, month, time, price and hours fields; a null booking or null footer leaves the
	 * view untouched.
	 */
	public static void fillReservationFooter(View reservation_footer, Book book) {
		if (book != null) {
			if (reservation_footer != null) {
				TextView day = ((TextView) reservation_footer
						.findViewById(R.id.ReservationFooter_txt_day));
				day.setText(book.getDayOfMonth());

				TextView month = ((TextView) reservation_footer
						.findViewById(R.id.ReservationFooter_txt_month));
				month.setText(book.getMonth());

				TextView time = ((TextView) reservation_footer
						.findViewById(R.id.ReservationFooter_txt_time));
				time.setText(book.getTimeEntry());

				// A non-null, non-empty first code switches the shown amount to the discounted
				// price; otherwise the plain price is shown.
				if (book.getCode1() != null && !book.getCode1().equals("")) {
					((TextView) reservation_footer.findViewById(R.id.ReservationFooter_txt_price))
							.setText("" + book.getPriceWithDiscount());
				} else {
					((TextView) reservation_footer.findViewById(R.id.ReservationFooter_txt_price))
							.setText("" + book.getPrice());
				}

				((TextView) reservation_footer.findViewById(R.id.ReservationFooter_txt_hours))
						.setText(book.getHours());
			}

		}

	}

	// Opens a GET connection; returns null unless the response is 200
	private static InputStream openHttpConnection(String strURL) throws IOException {

		InputStream inputStream = null;
		URL url = new URL(strURL);
		URLConnection conn = url.openConnection();

		try {
			// The cast to HttpURLConnection sits inside the try, so a non-HTTP scheme, like a
			// failed connect, is caught and yields null; a malformed URL or openConnection failure
			// is still thrown to the caller.
			HttpURLConnection httpConn = (HttpURLConnection) conn;
			httpConn.setRequestMethod("GET");
			httpConn.connect();
			if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				inputStream = httpConn.getInputStream();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return inputStream;
	}

	/**
	 * Read by callers to decide whether fragment transactions may be committed now.
	 */
	public static boolean isPaused() {
		return isPaused;
	}

	/**
	 * Callers set this to true when the activity pauses and false when it resumes, then call
	 * executePending to flush a parked transaction.
	 */
	public static void setPaused(boolean isPaused) {
		GuiUtil.isPaused = isPaused;
	}

	/**
	 * Opens the time picker with request code 1, so its result arrives in this activity's
	 * onActivityResult under that code.
	 */
	public static void showTimePicker(Activity activity) {
		Intent i = new Intent(activity, TimePickerActivity.class);
		activity.startActivityForResult(i, 1);
	}

	/**
	 * Swaps the footer's booking content for the no-rooms message; hideNoRoomsAvailableFooter is
	 * its exact inverse.
	 */
	public static void showNoRoomsAvailableFooter(View footer) {
		footer.findViewById(R.id.ReservationFooter_content).setVisibility(View.GONE);
		footer.findViewById(R.id.ReservationFooter_no_rooms__message_container).setVisibility(
				View.VISIBLE);
	}

	public static void hideNoRoomsAvailableFooter(View footer) {
		footer.findViewById(R.id.ReservationFooter_content).setVisibility(View.VISIBLE);
		footer.findViewById(R.id.ReservationFooter_no_rooms__message_container).setVisibility(
				View.GONE);
	}

	/**
	 * Shows a long, vertically centered toast using the custom toast layout, with the given image
	 * resource and text.
	 */
	public static void showImageToast(String text, int imageId, Activity activity) {
		LayoutInflater inflater = activity.getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast,
				(ViewGroup) activity.findViewById(R.id.toast_root));

		ImageView image = (ImageView) layout.findViewById(R.id.image);
		image.setImageResource(imageId);
		TextView l_text = (TextView) layout.findViewById(R.id.text);
		l_text.setText(text);

		Toast toast = new Toast(activity.getApplicationContext());
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();
	}

	/**
	 * Formats with at most two fraction digits and a dot as the decimal separator, then appends
	 * the app currency's symbol and a slash; 12.5 with a currency whose symbol is "$" gives
	 * "12.5$/".
	 */
	public static String formatPrice(Float price, Context context) {
		DecimalFormat df = new DecimalFormat();
		df.setMaximumFractionDigits(2);
		DecimalFormatSymbols symbol = new DecimalFormatSymbols();
		symbol.setDecimalSeparator('.');
		df.setDecimalFormatSymbols(symbol);
		return df.format(price) + normalizeSymbol(HotelDataController
				.getInstance(context).getCurrency()) + "/";
	}

	/**
	 * Undoes formatPrice for parsing: strips the slash and the listed currency symbols and turns
	 * commas into dots, so "12.5$/" becomes "12.5".
	 */
	public static String removeSymbols(String price) {
		return price.replace("/", "").replace(",", ".")
				.replace("US$", "").replace("$", "").replace("\u20ac", "")
				.replace("\u20a4", "").replace("\u00a3", "");
	}

	/**
	 * Currency symbols depend on the default locale; a "US$" symbol is shortened to "$" so prices
	 * show a single short form.
	 */
	public static String normalizeSymbol(Currency currency) {
		String currencySymbol = currency.getSymbol();
		if (currencySymbol.equals("US$")) {
			currencySymbol = "$";
		}
		return currencySymbol;
	}

	public static String normalizeSymbol(String currencyString) {
		// Currency.getInstance expects an ISO 4217 code and throws IllegalArgumentException for an
		// unknown one.
		Currency currency = Currency.getInstance(currencyString);
		String currencySymbol = currency.getSymbol();
		if (currencySymbol.equals("US$")) {
			currencySymbol = "$";
		}
		return currencySymbol;
	}

	/**
	 * Maps ids 1 to 6 to a run of asterisks, e.g. 1 gives three and 5 gives two; ids 3 and 4 both
	 * give five, and any other id gives an empty string.
	 */
	public static String selectStarsFromId(int id) {
		String stars;
		switch (id) {
		case 1:
			stars = "***";
			break;
		case 2:
			stars = "****";
			break;
		case 3:
			stars = "*****";
			break;
		case 4:
			stars = "*****";
			break;
		case 5:
			stars = "**";
			break;
		case 6:
			stars = "****";
			break;
		default:
			stars = "";
		}
		return stars;
	}

	/**
	 * Takes Calendar's zero-based month (0 for January) and returns a three-letter Spanish
	 * abbreviation; values outside 0 to 11 give an empty string.
	 */
	public static String numericalMonthToSpanish(int month) {
		String ms = "";
		if (month == Calendar.JANUARY) {
			ms = "ENE";
		} else if (month == Calendar.FEBRUARY) {
			ms = "FEB";
		} else if (month == Calendar.MARCH) {
			ms = "MAR";
		} else if (month == Calendar.APRIL) {
			ms = "ABR";
		} else if (month == Calendar.MAY) {
			ms = "MAY";
		} else if (month == Calendar.JUNE) {
			ms = "JUN";
		} else if (month == Calendar.JULY) {
			ms = "JUL";
		} else if (month == Calendar.AUGUST) {
			ms = "AGO";
		} else if (month == Calendar.SEPTEMBER) {
			ms = "SEP";
		} else if (month == Calendar.OCTOBER) {
			ms = "OCT";
		} else if (month == Calendar.NOVEMBER) {
			ms = "NOV";
		} else if (month == Calendar.DECEMBER) {
			ms = "DIC";
		}
		return ms;
	}

	/**
	 * Takes a Calendar.DAY_OF_WEEK value (1 for Sunday to 7 for Saturday) and returns a
	 * three-letter Spanish abbreviation; any other value gives an empty string.
	 */
	public static String numericalWeekDayToSpanish(int weekDay) {
		String spanishWeekDay = "";
		if (weekDay == Calendar.MONDAY) {
			spanishWeekDay = "LUN";
		} else if (weekDay == Calendar.TUESDAY) {
			spanishWeekDay = "MAR";
		} else if (weekDay == Calendar.WEDNESDAY) {
			spanishWeekDay = "MIE";
		} else if (weekDay == Calendar.THURSDAY) {
			spanishWeekDay = "JUE";
		} else if (weekDay == Calendar.FRIDAY) {
			spanishWeekDay = "VIE";
		} else if (weekDay == Calendar.SATURDAY) {
			spanishWeekDay = "SAB";
		} else if (weekDay == Calendar.SUNDAY) {
			spanishWeekDay = "DOM";
		}
		return spanishWeekDay;
	}

	/**
	 * The booking date must be three dash-separated integers in year-month-day order; a shorter or
	 * non-numeric string throws before any view is changed.
	 */
	public static void setDateInfo(TextView tvDay, TextView tvMonth, TextView tvWeekDay,
			MyBook myBook) {
		String[] date = myBook.getDate().split("-");
		int day = Integer.valueOf(date[2]);
		int month = Integer.valueOf(date[1]);
		int year = Integer.valueOf(date[0]);
		Calendar calendar = Calendar.getInstance();
		// The stored month is 1-based while Calendar is zero-based, hence month - 1 here and in
		// the month lookup; a stored month 3 becomes Calendar.MARCH.
		calendar.set(year, month - 1, day);

		String spanishMonth = numericalMonthToSpanish(month - 1);
		String weekDay = numericalWeekDayToSpanish(calendar.get(Calendar.DAY_OF_WEEK));

		// Single-digit days are zero-padded, so day 7 shows as "07".
		if (day <= 9) {
			tvDay.setText("0" + day);
		} else {
			tvDay.setText("" + day);
		}
		tvMonth.setText(spanishMonth);
		tvWeekDay.setText(weekDay);
	}

	/**
	 * Listed extra ids map to their own confirmation drawables; any other id falls back to the
	 * generic drawable.
	 */
	public static int getExtraResourceIdByExtraId(int id) {
		int resourceId;
		switch (id) {
		case 2:
			resourceId = R.drawable.parking_conf;
			break;
		case 4:
			resourceId = R.drawable.desayuno_conf;
			break;
		case 5:
			resourceId = R.drawable.wifi_conf;
			break;
		case 9:
			resourceId = R.drawable.cuna_conf;
			break;
		case 15:
			resourceId = R.drawable.taxi_conf;
			break;
		case 16:
			resourceId = R.drawable.horaextra_conf;
			break;
		default:
			resourceId = R.drawable.generico_conf;
		}
		return resourceId;
	}

	/**
	 * Maps 3, 6, 12, 24, 36 or 48 hours to the matching pack id constant; any other hour count
	 * returns 0. packHoursIdToHours is the inverse.
	 */
	public static int getPackIdByHour(int hour) {
		int id = 0;
		switch (hour) {
		case 3:
			id = Constants.THREE_HOURS_PACK;
			break;
		case 6:
			id = Constants.SIX_HOURS_PACK;
			break;
		case 12:
			id = Constants.TWELVE_HOURS_PACK;
			break;
		case 24:
			id = Constants.TWENTY_FOUR_HOURS_PACK;
			break;
		case 36:
			id = Constants.THIRTY_SIX_HOURS_PACK;
			break;
		case 48:
			id = Constants.FOURTY_EIGHT_HOURS_PACK;
			break;
		default:
			break;
		}
		return id;
	}
	
	/**
	 * Unknown pack ids return 0 hours.
	 */
	public static int packHoursIdToHours(int packHoursId) {
		int hours = 0;
		switch (packHoursId) {
		case Constants.THREE_HOURS_PACK:
			hours = 3;
			break;
		case Constants.SIX_HOURS_PACK:
			hours = 6;
			break;
		case Constants.TWELVE_HOURS_PACK:
			hours = 12;
			break;
		case Constants.TWENTY_FOUR_HOURS_PACK:
			hours = 24;
			break;
		case Constants.THIRTY_SIX_HOURS_PACK:
			hours = 36;
			break;
		case Constants.FOURTY_EIGHT_HOURS_PACK:
			hours = 48;
			break;
		default:
			break;
		}
		return hours;
	}

	/**
	 * Bookings are stored under the key "myBooks" as a JSON array whose elements are read back as
	 * strings and each decoded to a MyBook with Gson.
	 */
	public static ArrayList<MyBook> getMyBooksList(final Activity activity) {
		Gson gson = new Gson();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity
				.getApplicationContext());
		String myBooks = prefs.getString("myBooks", "");
		ArrayList<MyBook> myBooksList = null;
		// With nothing stored the result is null, not an empty list, so callers must check for
		// null.
		if (!myBooks.equals("")) {
			try {
				// The list is created before parsing, so a JSONException returns only the entries
				// decoded before the failure.
				myBooksList = new ArrayList<MyBook>();
				JSONArray myBooksArray = new JSONArray(myBooks);
				for (int i = 0; i < myBooksArray.length(); i++) {
					myBooksList.add(gson.fromJson(myBooksArray.getString(i), MyBook.class));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return myBooksList;
	}

	/**
	 * Reloads the stored list, drops the entry at position and writes the rest back. There must be
	 * at least one stored booking and position must be within the list, otherwise the removal
	 * throws.
	 */
	public static boolean removeBookFromPreferences(int position, Activity activity) {
		boolean removed = false;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity
				.getApplicationContext());
		Gson gson = new Gson();
		ArrayList<MyBook> myBooksList = getMyBooksList(activity);
		myBooksList.remove(position);
		SharedPreferences.Editor editor = prefs.edit();
		// An emptied list removes the key entirely, which getMyBooksList then reports as null.
		if (myBooksList.isEmpty()) {
			editor.remove("myBooks");
		} else {
			editor.putString("myBooks", gson.toJson(myBooksList));
		}
		editor.commit();
		return removed;
	}

	/**
	 * Alpha 60 out of 255 makes the image about a quarter opaque; enableImageButton sets 255 for
	 * fully opaque.
	 */
	public static void disableImageButton(Activity activity, ImageView imgButton, int resId) {
		Drawable d = activity.getResources().getDrawable(resId);
		d.setAlpha(60);
		imgButton.setImageDrawable(d);
	}

	public static void enableImageButton(Activity activity, ImageView imgButton, int resId) {
		Drawable d = activity.getResources().getDrawable(resId);
		d.setAlpha(255);
		imgButton.setImageDrawable(d);
	}

	/**
	 * Builds a title-less dialog with the rounded background and returns it unshown; showing it is
	 * left to the caller.
	 */
	public static Dialog showErrorDialog(final FragmentActivity activity, String message,
			final boolean callOnBackPressed) {
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.error_dialog);
		dialog.getWindow().setBackgroundDrawableResource(R.drawable.rounded_shape);
		TextView text = (TextView) dialog.findViewById(R.id.ErrorDialog_text);
		text.setText(message);
		Button dialogButton = (Button) dialog.findViewById(R.id.ErrorDialog_btnOk);
		dialogButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// With the flag set, the current fragment is removed from the local stack before
				// onBackPressed runs, so the back press happens with that fragment no longer on
				// the stack.
				if (callOnBackPressed) {
					Fragment fragment = activity.getSupportFragmentManager().findFragmentById(
							R.id.TabsActivity_fragment);
					LocalFragmentManager.getInstance(activity).removeFromStack(fragment);
					activity.onBackPressed();
				}
			}
		});

		return dialog;
	}

	/**
	 * Same as the two-argument form, but also fills the dialog's title field.
	 */
	public static Dialog showErrorDialog(final FragmentActivity activity, String message,
			String title, final boolean callOnBackPressed) {
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.error_dialog);
		dialog.getWindow().setBackgroundDrawableResource(R.drawable.rounded_shape);
		TextView text = (TextView) dialog.findViewById(R.id.ErrorDialog_text);
		text.setText(message);
		TextView tvTitle = (TextView) dialog.findViewById(R.id.ErrorDialog_title);
		tvTitle.setText(title);
		Button dialogButton = (Button) dialog.findViewById(R.id.ErrorDialog_btnOk);
		dialogButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (callOnBackPressed) {
					Fragment fragment = activity.getSupportFragmentManager().findFragmentById(
							R.id.TabsActivity_fragment);
					LocalFragmentManager.getInstance(activity).removeFromStack(fragment);
					activity.onBackPressed();
				}
			}
		});

		return dialog;
	}
	
	/**
	 * Uses the error dialog layout and the same OK-button behavior as the titled error dialog,
	 * including the optional stack removal and back press.
	 */
	public static Dialog showAppRaterDialog(final FragmentActivity activity, String message,
			String title, final boolean callOnBackPressed) {
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.error_dialog);
		dialog.getWindow().setBackgroundDrawableResource(R.drawable.rounded_shape);
		TextView text = (TextView) dialog.findViewById(R.id.ErrorDialog_text);
		text.setText(message);
		TextView tvTitle = (TextView) dialog.findViewById(R.id.ErrorDialog_title);
		tvTitle.setText(title);
		Button dialogButton = (Button) dialog.findViewById(R.id.ErrorDialog_btnOk);
		dialogButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (callOnBackPressed) {
					Fragment fragment = activity.getSupportFragmentManager().findFragmentById(
							R.id.TabsActivity_fragment);
					LocalFragmentManager.getInstance(activity).removeFromStack(fragment);
					activity.onBackPressed();
				}
			}
		});

		return dialog;
	}

	/**
	 * Avoids repeating the maker: with manufacturer "xyz" and model "xyz 1" the result is "Xyz 1",
	 * and with model "Q1" it is "Xyz Q1". The prefix test is case-sensitive.
	 */
	public static String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		if (model.startsWith(manufacturer)) {
			return capitalize(model);
		} else {
			return capitalize(manufacturer) + " " + model;
		}
	}

	/**
	 * Upper-cases only the first character; null or empty input gives "".
	 */
	private static String capitalize(String s) {
		if (s == null || s.length() == 0) {
			return "";
		}
		char first = s.charAt(0);
		if (Character.isUpperCase(first)) {
			return s;
		} else {
			return Character.toUpperCase(first) + s.substring(1);
		}
	}

	/**
	 * Returns the versionName from the package manager, or "" if this package is not found.
	 */
	public static String getAppVersion(Context context) {
		String versionApp = "";
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionApp = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionApp;
	}

}
