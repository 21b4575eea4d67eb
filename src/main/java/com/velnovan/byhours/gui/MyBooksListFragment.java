/*
 * Shows the user's saved bookings in one ListView, split into a current tab and a past tab. A
 * booking is current while its exit time (start plus booked hours) is still ahead of now.
 * onActivityCreated looks up the views and reads the full booking list from GuiUtil. onResume then
 * rebuilds both sublists and fakes a click on the first non-empty tab; that click handler swaps
 * the adapter items, recolors the buttons and toggles the empty message. A tap stores the booking
 * in HotelDataController and opens a details fragment with the booking's index in the full list. A
 * long tap deletes the booking through removeBooking, which rewrites preferences and refreshes the
 * list in place.
 */
package com.velnovan.byhours.gui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.velnovan.byhours.R;
import com.velnovan.byhours.custom.MyBooksListAdapter;
import com.velnovan.byhours.flurry.FlurryController;
import com.velnovan.byhours.gui.utils.GuiUtil;
import com.velnovan.byhours.local.HotelDataController;
import com.velnovan.byhours.model.MyBook;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;
import java.util.Calendar;

import org.joda.time.DateTime;

public class MyBooksListFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private Button btnCurrent;
	private Button btnPast;
	private ListView list;
	/**
	 * Built by definePresentAndPreviousLists and null until bookings are first split; list
	 * positions from clicks index into whichever of these two matches isPresentSelected.
	 */
	private ArrayList<MyBook> myBooksPresentList;
	private ArrayList<MyBook> myBooksPreviousList;
	
	/**
	 * Chooses which sublist click positions refer to; set by the tab buttons and reset to true
	 * whenever the view is created.
	 */
	private boolean isPresentSelected;
	private DisplayImageOptions options;
	/**
	 * Full booking list in stored order; indexes into this list are what preferences deletion and
	 * the details fragment expect.
	 */
	private ArrayList<MyBook> myBooksList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Only sends an analytics screen event off the main thread; it has no effect on the list.
		new VisitMyBooksTask().execute();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.my_books_fragment, container, false);

		isPresentSelected = true;

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		GuiUtil.showTabsAnimation(getActivity());
		initComponents();
		// Read after initComponents so that onResume, which runs later, finds both the views and
		// the data ready for loadBooks.
		myBooksList = GuiUtil.getMyBooksList(getActivity());
		
	}

	@Override
	public void onResume() {
		super.onResume();
		loadBooks();

	}

	private void loadBooks() {
		// Empties the previous adapter so a resume does not briefly show stale rows before the new
		// adapter is set.
		if(list != null && list.getAdapter() != null){
			((MyBooksListAdapter) list.getAdapter()).clear();
		}
		
		if(myBooksList != null && !myBooksList.isEmpty()){
			// The adapter is built on the first non-empty sublist, and performClick then runs
			// onClick for that tab to set its colors, items and empty-message state.
			definePresentAndPreviousLists();
			if(!myBooksPresentList.isEmpty()){
				MyBooksListAdapter adapter = new MyBooksListAdapter(
						getActivity(), R.layout.my_book_list_item,
						myBooksPresentList, options);
				list.setAdapter(adapter);
				btnCurrent.performClick();
				
			}else if(!myBooksPreviousList.isEmpty()){
				MyBooksListAdapter adapter = new MyBooksListAdapter(
						getActivity(), R.layout.my_book_list_item,
						myBooksPreviousList, options);
				list.setAdapter(adapter);
				btnPast.performClick();
			}else{
				showEmptyListMessage();
			}
		}else{
			showEmptyListMessage();
		}
		
	}

	private void definePresentAndPreviousLists() {
		myBooksPresentList = new ArrayList<MyBook>();
		myBooksPreviousList = new ArrayList<MyBook>();
		
		for (MyBook book : myBooksList) {
		
			// For a booking at 10:00 with 3 hours, the exit time is 13:00, so at 12:30 it is
			// current and at 13:30 it is past. An exit exactly equal to now counts as past because
			// isAfter is strict.
			DateTime exitTime = getExitTime(book);
			DateTime now = new DateTime();
	
			if (exitTime.isAfter(now)) {
				myBooksPresentList.add(book);
			}else{
				myBooksPreviousList.add(book);
			}
		}
		
	}

	private void initComponents() {
		// Shared by every adapter built in loadBooks; the same placeholder covers loading, a
		// missing URI and a failed load, and images are cached on disk.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.fotocarga)
				.showImageForEmptyUri(R.drawable.fotocarga)
				.showImageOnFail(R.drawable.fotocarga).cacheOnDisc()
				.displayer(new SimpleBitmapDisplayer()).build();

		// Views are looked up in the activity's hierarchy rather than in the fragment view, so the
		// fragment layout must already be attached.
		btnCurrent = (Button) getActivity().findViewById(R.id.btn_current);
		btnCurrent.setOnClickListener(this);

		btnPast = (Button) getActivity().findViewById(R.id.btn_past);
		btnPast.setOnClickListener(this);
		list = (ListView) getActivity().findViewById(R.id.listview);
		list.setLongClickable(true);
		list.setOnItemLongClickListener(this);
		list.setOnItemClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_current:
			isPresentSelected = true;
			btnPast.setBackgroundColor(getActivity().getResources().getColor(
					R.color.gray_btn));
			btnPast.setTextColor(getActivity().getResources().getColor(
					R.color.black));
			btnCurrent.setBackgroundColor(getActivity().getResources()
					.getColor(R.color.orange_btn));
			btnCurrent.setTextColor(getActivity().getResources().getColor(
					R.color.white));
			
			if(myBooksPresentList != null && !myBooksPresentList.isEmpty()){
				if (list.getAdapter() != null) {
					hideEmptyListMessage();
					((MyBooksListAdapter) list.getAdapter()).setItems(myBooksPresentList);
					((MyBooksListAdapter) list.getAdapter()).notifyDataSetChanged();

				}
			}else{
				showEmptyListMessage();
			}
			
			break;
		case R.id.btn_past:
			isPresentSelected = false;
			btnPast.setBackgroundColor(getActivity().getResources().getColor(
					R.color.orange_btn));
			btnPast.setTextColor(getActivity().getResources().getColor(
					R.color.white));
			btnCurrent.setBackgroundColor(getActivity().getResources()
					.getColor(R.color.gray_btn));
			btnCurrent.setTextColor(getActivity().getResources().getColor(
					R.color.black));

			if(myBooksPreviousList != null && !myBooksPreviousList.isEmpty()){
				hideEmptyListMessage();
				if (list.getAdapter() != null) {
					((MyBooksListAdapter) list.getAdapter()).setItems(myBooksPreviousList);
					((MyBooksListAdapter) list.getAdapter()).notifyDataSetChanged();

				}
			}else{
				showEmptyListMessage();
			}
			break;

		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		Fragment fragment = new MyBooksDetailsFragment();
		TabsActivity tabsActivity = (TabsActivity) getActivity();
		tabsActivity.checkIncomingFragment(fragment);
		Bundle bundle = new Bundle();
		// position is within the visible sublist; getIndexOfBooking converts it to the booking's
		// index in the full list by matching the reference.
		bundle.putInt("position", getIndexOfBooking(isPresentSelected ? myBooksPresentList.get(position) : myBooksPreviousList.get(position)));
		fragment.setArguments(bundle);

		
		if(isPresentSelected){
			HotelDataController.getInstance(getActivity()).setSelectedMyBook(myBooksPresentList.get(position));			
		}else{
			HotelDataController.getInstance(getActivity()).setSelectedMyBook(myBooksPreviousList.get(position));
		}

		GuiUtil.attachFragment(getActivity(), R.id.TabsActivity_fragment, fragment);
		
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {

		// Long taps on the past tab get a single-option delete list, while long taps on the
		// current tab get a confirmation dialog. Returning true consumes the event, so onItemClick
		// does not also fire.
		if(!isPresentSelected){
			showDeletionAlert(position);
		}else{
			showInfoDialog(position);
		}
		
		return true;
	}

	private void showDeletionAlert(final int position) {
		final CharSequence[] items = { "Eliminar" };

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Eliminar Reserva");
		builder.setCancelable(true);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				removeBooking(position);
				// After deletion the screen navigates back instead of refreshing in place; with no
				// bookings left removeBooking has already gone back.
				if (myBooksList != null && !myBooksList.isEmpty()) getActivity().onBackPressed();

			}
		});

		AlertDialog alert = builder.create();

		alert.show();
		
	}
	
	/**
	 * Builds a title-less custom dialog. OK deletes the booking at position and then dismisses,
	 * while Cancel only dismisses.
	 */
	public Dialog showInfoDialog(final int position) {
		final Dialog dialog = new Dialog(getActivity());

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(R.layout.info_dialog);

		TextView text = (TextView) dialog.findViewById(R.id.text);
		text.setText(getResources().getString(R.string.book_delete_info));
		final Button okButton = (Button) dialog.findViewById(R.id.btnOk);
		final Button cancelButton = (Button) dialog.findViewById(R.id.btnCancel);

		dialog.show();

		okButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				removeBooking(position);
			
				dialog.dismiss();
			}
		});

		cancelButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				dialog.dismiss();
			}
		});

		return dialog;
	}

	/**
	 * Resolves the booking from the active sublist, deletes it from preferences and reloads the
	 * full list. If bookings remain, the sublists are rebuilt and the existing adapter is
	 * refreshed; otherwise the screen goes back. The adapter is always present here because a row
	 * had to be long-pressed.
	 */
	protected void removeBooking(int position) {
		MyBook bookToDelete = null;
		if(isPresentSelected){
			bookToDelete = myBooksPresentList.get(position);
		}else{
			bookToDelete = myBooksPreviousList.get(position);
		}
		
		// The index is computed before the reload, while myBooksList still matches the stored
		// order.
		GuiUtil.removeBookFromPreferences(
				getIndexOfBooking(bookToDelete), getActivity());

		myBooksList = GuiUtil.getMyBooksList(getActivity());
		
		if(myBooksList != null && !myBooksList.isEmpty()){
			definePresentAndPreviousLists();
			if(isPresentSelected){
				((MyBooksListAdapter) list.getAdapter()).setItems(myBooksPresentList);
			}else{
				((MyBooksListAdapter) list.getAdapter()).setItems(myBooksPreviousList);
			}
			((MyBooksListAdapter) list.getAdapter()).notifyDataSetChanged();
		}else{
			getActivity().onBackPressed();
		}	
		
	}

	class VisitMyBooksTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... arg0) {

			FlurryController.userEnterIn("Mis reservas");

			return null;
		}

	}
	
	/**
	 * Hides the list and shows the message view held in the activity layout; hideEmptyListMessage
	 * reverses both steps.
	 */
	private void showEmptyListMessage() {
		list.setVisibility(View.GONE);
		getActivity().findViewById(R.id.empty_list_msg).setVisibility(View.VISIBLE);
	}

	private void hideEmptyListMessage() {
		getActivity().findViewById(R.id.empty_list_msg).setVisibility(View.GONE);
		list.setVisibility(View.VISIBLE);
		

	}
	
	/**
	 * getHour is split on ':' as hours and minutes. getDate is split on '-' with the month in the
	 * middle, and either end may hold the year: whichever outer part exceeds 31 is taken as the
	 * year and the other as the day. So 25-12-Y and Y-12-25 both give day 25 and month 12 for a
	 * year part Y above 31.
	 */
	private DateTime getExitTime(MyBook book){
		
		String[] hour = book.getHour().split(":");
		int hours = Integer.valueOf(hour[0].trim());
		
		int minutes = Integer.valueOf(hour[1].trim());

		String[] dateParts = book.getDate().split("-");
		int yyyy = 0;
		int dd = 0;
		if (Integer.valueOf(dateParts[2]) > 31) {
			yyyy = Integer.valueOf(dateParts[2]);
		} else {
			dd = Integer.valueOf(dateParts[2]);
		}
		int mm = Integer.valueOf(dateParts[1]);
		if (Integer.valueOf(dateParts[0]) <= 31) {
			dd = Integer.valueOf(dateParts[0]);
		} else {
			yyyy = Integer.valueOf(dateParts[0]);
		}
		
		
		DateTime dt = new DateTime(yyyy, mm, dd, hours, minutes, 0);

		// The booked length is a numeric string, so a 10:00 start with "3" yields an exit time of
		// 13:00.
		dt = dt.plusHours(Integer.valueOf(book.getNumberHours()));
		
		return dt;		
		
	}
	
	/**
	 * android.text.format.Time uses a zero-based month like Calendar, so the fields pass straight
	 * through; seconds keep whatever Calendar.getInstance supplied.
	 */
	private Calendar getTodayCalendar() {
		Time today = new Time();
		today.setToNow();

		int monthday = today.monthDay;
		int month = today.month;
		int year = today.year;
		int hour = today.hour;
		int min = today.minute;

		// set calendar with today info

		Calendar c1 = Calendar.getInstance();
		c1.set(year, month, monthday, hour, min);

		return c1;
	}
	
	/**
	 * Linear search comparing references; when nothing matches it returns 0, the same index as the
	 * first booking.
	 */
	private int getIndexOfBooking(MyBook book){
	
		for (int i=0; i< myBooksList.size(); i++) {
			if(book.getReference().equals(myBooksList.get(i).getReference())){
				return i;
			}
		}
		return 0;
		
	}
	
	
}
