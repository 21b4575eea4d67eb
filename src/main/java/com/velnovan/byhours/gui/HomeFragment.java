/*
 * Runs the home search screen inside a tab host. The screen has a destination box with
 * autocomplete, date and time buttons, three toggleable hours packs, a search button and a
 * here-and-now button. RetrieveAutoCompleteTask loads the autocomplete list and then enables
 * searching; a search must pass isDestinationFieldEmpty, isPackSelected, isTimeCorrect and
 * isDestinationFieldCorrect before WSSearchTask builds a SearchModel from the views and calls the
 * web service. Date fields (year, month, monthday, week, selectedDate) and time fields (hora, min)
 * are shared state written by setActualDate, setBtnCalendarText, setActualTime and setBtnTimeText,
 * and read when the model is built. Fragment arguments can carry a pushed option, which
 * checkPushTag replays as a button click once the views and defaults are ready.
 */
package com.velnovan.byhours.gui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.Time;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velnovan.byhours.R;
import com.velnovan.byhours.custom.AutoCompleteAdapter;
import com.velnovan.byhours.flurry.FlurryController;
import com.velnovan.byhours.gui.utils.Constants;
import com.velnovan.byhours.gui.utils.GuiUtil;
import com.velnovan.byhours.gui.utils.OriginHelper;
import com.velnovan.byhours.local.HotelDataController;
import com.velnovan.byhours.local.LocalFragmentManager;
import com.velnovan.byhours.maps.LocationFinder;
import com.velnovan.byhours.model.AutoCompleteItem;
import com.velnovan.byhours.model.HotelData;
import com.velnovan.byhours.model.SearchModel;
import com.velnovan.byhours.ws.WSControllerClient;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;
import com.emma.android.eMMa;

import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.joda.time.DateTime;

/**
 * The four listener interfaces are all registered on this fragment's own views in initComponents,
 * so onClick, the text watcher, onItemClick and onEditorAction all run on the main thread.
 */
public class HomeFragment extends Fragment implements View.OnClickListener,TextWatcher,AdapterView.OnItemClickListener,TextView.OnEditorActionListener {
	/**GUI Components**/
	TabsActivity tabsActivity;
	
	/**View Components**/
	private AutoCompleteTextView searchEditText;
	/**
	 * These labels show the abbreviations that setSem and setMes store in sem and ms.
	 */
	private TextView mes,weekday;
	private Button btnSearch,btnCalendar,btnTime,btnHereNow;
	private ImageView ib_3,ib_6,ib_12,ib_36,ib_48,lupa,ib_24;
	private ProgressBar progressAutoComplete;
	
	//MAPS 
	private LocationFinder locationFinder;
	/**
	 * Set by init from LocationFinder; WSSearchTask reads it only when isHereNow is true.
	 */
	private Location location;
	
	/**Models**/
	private AutoCompleteItem selectedItem;	
	
	/**Primitives**/
	private String hora,min,sem,ms,selectedDate;		
	/**
	 * month is a zero-based Calendar month (0 is January) and week is a Calendar day of week (1 is
	 * Sunday, 7 is Saturday); monthday stays -1 until a date is set.
	 */
	private int monthday=-1,month,week,year;
	/**
	 * isRequestingCities keeps onTextChanged from starting a second autocomplete fetch while one
	 * is running. The pack flags mirror the toggle state of the pack images; onClick flips only
	 * the 3, 6 and 12 hour flags.
	 */
	private boolean isRequestingCities,searchFor3Hours=false,
								searchFor6Hours,searchFor12Hours,searchFor24Hours,
								searchFor36Hours,searchFor48Hours;
	/**
	 * Once modifydate is true, setActualDate redraws the stored date instead of reading today's,
	 * so a picked date survives the view being rebuilt.
	 */
	public boolean modifytime,modifydate=false;
	private SimpleDateFormat formatter;
	private Activity activity;
	/**
	 * Holds pack constants without duplicates and stays null until the first pack is added; both
	 * null and empty count as no pack chosen.
	 */
	private ArrayList<Integer> searchableTimes;
	/**
	 * Written directly by RetrieveAutoCompleteTask on its background thread; while it is null,
	 * typed destinations cannot be matched.
	 */
	private ArrayList<AutoCompleteItem> autoCompleteItems;
	private CaldroidFragment dialogCaldroidFragment;
	private boolean isHereNow;
	/**
	 * Set in onPause and cleared in onResume; a finishing autocomplete fetch installs its adapter
	 * only while this is false.
	 */
	private boolean isPaused=false;
	/**
	 * One flag shared by the calendar dialog and every error dialog; each shows a new dialog only
	 * while it is false, and each dismissal or date pick sets it back to false.
	 */
	private boolean isDialogShowing = false;

	
		@Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        // The Flurry visit call runs in doInBackground, off the main thread.
	        new VisitHomeTask().execute();  
	        eMMa.trackEvent(getActivity(),"8172e6e0c7d04953cda69901a888518d");
	    }
		 
		@Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	            Bundle savedInstanceState) {
	       View v = null;
	       v=inflater.inflate(R.layout.home, container, false);
	       v.findViewById(R.id.home_content).requestFocus();
	       return v;
	    }
 
	 @Override
	 public void onActivityCreated(Bundle savedInstanceState) {
		 
		 super.onActivityCreated(savedInstanceState);
		 // Cached so the async tasks can create toasts, dialogs and fragments without calling
		 // getActivity again.
		 activity=getActivity();
         
		// If another screen hid the tab bar, it is animated back in.
		if(getActivity().findViewById(R.id.TabsActivity_tabs_layout).getVisibility()==View.GONE){
			GuiUtil.showTabsAnimation(getActivity());
		}
		// Must run before anything below, since the later steps read and write the views it binds.
		initComponents();
		
		// The cast assumes the host activity is a TabsActivity; onDetach relies on this field
		// being set here.
		tabsActivity= (TabsActivity) getActivity();
		tabsActivity.checkBackground();
		tabsActivity.checkFragment();
		//select the 3-hour pack by default when there is no previous search
		if (HotelDataController.getInstance(getActivity()).getCurrentSearchModel()==null) {
			ib_3.setImageResource(R.drawable.threehon);
			this.addToSearchableTimes(Constants.THREE_HOURS_PACK);
			searchFor3Hours=true;
		}
		
		this.setActualDate();
	 // The time is filled in only when the time button is blank, so a time already shown is not
	 // overwritten.
	 if(btnTime.getText().toString().equals("")){
		 this.setActualTime();
	 }
		
		// initComponents reset every pack image to its off state, so the icons for packs already
		// in searchableTimes are redrawn as on.
		this.checkHoursPackList();
		searchEditText.clearListSelection();
		searchEditText.clearComposingText();  
		// The first time, the list is fetched; when it is already held, only a fresh adapter is
		// attached to the new view.
		if(autoCompleteItems==null){
			new RetrieveAutoCompleteTask().execute();
		}else{
			searchEditText.setAdapter(new AutoCompleteAdapter(getActivity(), 
														R.layout.auto_complete_item, 
														autoCompleteItems));
			((AutoCompleteAdapter)searchEditText.getAdapter()).notifyDataSetChanged();
		}
		// Runs last because a pushed option clicks buttons whose handlers need the views, the
		// date, the time and the default pack set up above.
		checkPushTag();
	 }
	 
	 /**
	  * Replays a pushed option from the fragment arguments: "here-now" clicks the here-and-now
	  * button, "search-location" builds a selected item from id, category and coordinates and
	  * clicks search, and "search-city" types the "tag" text into the box and clicks search.
	  */
	 private void checkPushTag() {
		 Bundle b = getArguments();		
		 if (b!=null && !b.isEmpty() && b.getSerializable("option")!=null) {			 
			 if(b.getString("option").equals("here-now")){
				 btnHereNow.performClick();
			 }
			 else if (b.getString("option").equals("search-location")) {
				 selectedItem = new AutoCompleteItem();

				 selectedItem.setId(b.getInt("id"));
				 selectedItem.setCategory(b.getString("category"));
				 selectedItem.setLatitude(b.getFloat("latitude"));
				 selectedItem.setLongitude(b.getFloat("longitude"));
				 // performClick runs onClick at once, while the arguments are still present, so
				 // isPushSearch is true and the empty and destination checks pass. For example, a
				 // latitude of 40.4 and a longitude of -3.7 satisfy it.
				 btnSearch.performClick();
			 } else if (b.getString("option").equals("search-city")) {
				 // Optional offset in days from today
				 if (!b.getString("days","").equalsIgnoreCase("")) {
				System.out.println("tengo plus de dias "+ b.getString("days"));
				 try {
					Calendar c = Calendar.getInstance();
					c.setTime(new Date());
				   // A "days" value of "2" moves the date two days ahead, carrying over month
				   // ends. A non-numeric value throws, is caught and printed, and leaves the date
				   // unchanged.
				   c.add(Calendar.DATE, Integer.parseInt(b.getString("days")));
				   setBtnCalendarText(c.getTime());
				   
				   } catch (Exception e) {
					e.printStackTrace();
				}
				 }	 
				 
				 searchEditText.setText(b.getString("tag"));
				 selectedItem = new AutoCompleteItem();
				 selectedItem.setLabel(b.getString("tag"));
				 btnSearch.performClick();
				 
				 
				 // The search was already built during the click above, with the offset date, so
				 // resetting the button to today here does not change that search.
				 setBtnCalendarText(new Date());
			 }
			 // The arguments are cleared once handled, so later calls to checkPushTag do nothing
			 // (isDestinationFieldCorrect calls it again on each loop pass) and isPushSearch holds
			 // only for the pushed search: later searches check what the user typed.
			 b.clear();
		 }		 
	 }
	
	 private void enableAllPackHours(){
		 GuiUtil.enableImageButton(activity, ib_3, R.drawable.threeh);
		 GuiUtil.enableImageButton(activity, ib_6, R.drawable.sixh);
		 GuiUtil.enableImageButton(activity, ib_12, R.drawable.twelveh);
	 }

	 /**
	  * The search button starts disabled; only a finished autocomplete fetch (onPostExecute)
	  * enables it, and a cancelled fetch leaves it disabled.
	  */
	 private void initComponents() {
		 btnCalendar=(Button) this.getView().findViewById(R.id.home_imb_calendar);
		 btnTime=(Button)this.getView().findViewById(R.id.home_imb_clock);
		 btnHereNow=(Button)this.getView().findViewById(R.id.home_imb_aqui);
		 btnSearch=(Button)this.getView().findViewById(R.id.home_btn_search);
		 btnSearch.setEnabled(false);
		 weekday=(TextView)this.getView().findViewById(R.id.home_weekday);
		 mes=(TextView)this.getView().findViewById(R.id.home_month);
		 searchEditText=(AutoCompleteTextView)this.getView().findViewById(R.id.home_etxt_search);
		 searchEditText.addTextChangedListener(this);
		 searchEditText.setOnItemClickListener(this);
		 searchEditText.setOnEditorActionListener(this);
		 ib_3=(ImageView)this.getView().findViewById(R.id.home_imv_three);
		 ib_6=(ImageView)this.getView().findViewById(R.id.home_imv_six);
		 ib_12=(ImageView)this.getView().findViewById(R.id.home_imv_twelve);
		 enableAllPackHours();
		 lupa=(ImageView)this.getView().findViewById(R.id.home_imv_lupa);
		 progressAutoComplete = (ProgressBar) this.getView().findViewById(R.id.home_progress);
		 
		 ib_3.setOnClickListener(this);
		 ib_6.setOnClickListener(this);
		 ib_12.setOnClickListener(this);
		 lupa.setOnClickListener(this);
		 btnCalendar.setOnClickListener(this);
		 btnTime.setOnClickListener(this);
		 btnHereNow.setOnClickListener(this);
		 btnSearch.setOnClickListener(this);
	}

	/**
	 * Opens a Caldroid dialog whose date pick closes the dialog, clears isDialogShowing and writes
	 * the date through setBtnCalendarText.
	 */
	private void showCalendarDialog(){
		formatter = new SimpleDateFormat("MM-dd-yyyy");
		final CaldroidListener listener = new CaldroidListener() {
		@Override
		public void onSelectDate(Date date, View view) {
			isDialogShowing=false;
			dialogCaldroidFragment.dismiss();
			setBtnCalendarText(date);
		}
		
		@Override
		public void onChangeMonth(int month, int year) {
		}
	};
		Bundle bundle = new Bundle();
		bundle.putString("dialogTitle",getString(R.string.calendar_title));
		// week starts on Sunday
		bundle.putInt("startDayOfWeek",Calendar.SUNDAY);
		final String dialogTag = "CALDROID_DIALOG_FRAGMENT";
		dialogCaldroidFragment = new CaldroidFragment();
		dialogCaldroidFragment.setArguments(bundle);
		dialogCaldroidFragment.setCaldroidListener(listener);
		dialogCaldroidFragment.show(getActivity().getSupportFragmentManager(), dialogTag);
		
	}
	/**
	 * Splits the date into the shared fields and redraws the day, weekday and month labels. For
	 * example, day 5 of month index 2 gives button text "05" and a selectedDate ending in "-3-5".
	 */
	protected void setBtnCalendarText(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(date.getTime());
		this.setMonth(calendar.get(Calendar.MONTH));
		this.setMonthday(calendar.get(Calendar.DAY_OF_MONTH));
		this.setWeek(calendar.get(Calendar.DAY_OF_WEEK));
		this.setYear(calendar.get(Calendar.YEAR));
		this.setModifydate(true);
		if(this.monthday<10){
			this.btnCalendar.setText("0"+this.monthday);
		}else{
			this.btnCalendar.setText(""+this.monthday);
		}
		this.setSem(week);
		this.setMes(month);
		this.weekday.setText(""+this.sem);
		this.mes.setText(""+this.ms);
		this.weekday.setText(""+this.sem);
		this.mes.setText(""+this.ms);
		// Calendar months are zero-based, hence the +1; neither month nor day is zero-padded in
		// this string.
		selectedDate = this.year+"-"+(this.month+1)+"-"+this.monthday;
		
	}
	@Override
	public void onResume(){
		isPaused=false;
		searchEditText.clearListSelection();
		searchEditText.clearComposingText();  
		// A list is kept across view rebuilds, so on resume it is fetched again to refresh it; on
		// the first start it is still null here and onActivityCreated has already started the
		// fetch.
		if(autoCompleteItems!=null){
			new RetrieveAutoCompleteTask().execute();
		}		
		super.onResume();
	}
	/**
	 * Only the three pack constants are drawn; any other value in the list is skipped by the
	 * default case.
	 */
	private void checkHoursPackList(){
		if(searchableTimes!=null){
			for (Integer current: searchableTimes) {
				switch (current) {
				case Constants.THREE_HOURS_PACK:
					ib_3.setImageResource(R.drawable.threehon);
					break;
				case Constants.SIX_HOURS_PACK:
					ib_6.setImageResource(R.drawable.sixhon);
					break;
				case Constants.TWELVE_HOURS_PACK:
					ib_12.setImageResource(R.drawable.twelvehon);
					break;
				default:
					break;
				}
			}
		}
	}
	
	@Override
	public void onClick(View v) {
	switch (v.getId()) {
	case R.id.home_imb_aqui:	
		GuiUtil.hideKeyBoard(getActivity());
		// The origin is recorded before init, which either asks for GPS or starts a here-and-now
		// search.
		LocalFragmentManager.getInstance(getActivity()).setCurrentOrigin("Here and Now");
		
		this.showHotelListFragment();
		OriginHelper.getInstance().setOrigin("Aqu\u00ed y Ahora");
		eMMa.trackEvent(getActivity(),"92b9f8915b06dadfdbf718e8a99dc3d5");
		break;
	case R.id.home_imv_lupa:
	case R.id.home_btn_search:
			GuiUtil.hideKeyBoard(getActivity());
			LocalFragmentManager.getInstance(getActivity())
								.setCurrentOrigin("Organic Search");
			
			// The && chain stops at the first failing check, so at most one of their toasts
			// appears. isDestinationFieldCorrect comes last because it sets selectedItem, which
			// prepareSearchModel then reads.
			if(!isDestinationFieldEmpty()
				&& isPackSelected()
				&& isTimeCorrect()
				&& isDestinationFieldCorrect()){
				isHereNow=false;
				new WSSearchTask(isHereNow).execute();
			}

		break;
	case R.id.home_imv_three:
		// Each pack image toggles: the first tap lights it and adds its constant, the next tap
		// dims it and removes the constant.
		if(!searchFor3Hours){
			ib_3.setImageResource(R.drawable.threehon);
			searchFor3Hours=true;
			addToSearchableTimes(Constants.THREE_HOURS_PACK);
		}else{
			ib_3.setImageResource(R.drawable.threeh);
			searchFor3Hours=false;
			this.removeFromSearchableTimes(Constants.THREE_HOURS_PACK);
		}	
		break;
	case R.id.home_imv_six:
		if(!searchFor6Hours){
			ib_6.setImageResource(R.drawable.sixhon);
			searchFor6Hours=true;
			addToSearchableTimes(Constants.SIX_HOURS_PACK);
		}else{
			ib_6.setImageResource(R.drawable.sixh);
			searchFor6Hours=false;
			this.removeFromSearchableTimes(Constants.SIX_HOURS_PACK);
		}	
		break;
	case R.id.home_imv_twelve:
		if(!searchFor12Hours){
			ib_12.setImageResource(R.drawable.twelvehon);
			searchFor12Hours=true;
			addToSearchableTimes(Constants.TWELVE_HOURS_PACK);
		}else{
			ib_12.setImageResource(R.drawable.twelveh);
			searchFor12Hours=false;
			this.removeFromSearchableTimes(Constants.TWELVE_HOURS_PACK);
		}		
		break;
		
		case R.id.home_imb_calendar:
			// The flag stops a quick second tap from opening a second calendar; the break inside
			// the block still leaves the switch, so the clock case is not reached.
			synchronized (this) {
				if(!isDialogShowing){
					isDialogShowing=true;
					this.showCalendarDialog();
				}
				break;
			}
			
		case R.id.home_imb_clock:
			// The picker is given the activity; setBtnTimeText is how the chosen time can be
			// written back to the button.
			GuiUtil.showTimePicker(activity);
			break;
			
	default:
			break;
	}
		
	}
	
	
	

	/**
	 * Returns true, after a toast, only when the box is empty and the search was not pushed; a
	 * pushed search with an empty box counts as filled.
	 */
	public boolean isDestinationFieldEmpty(){
		boolean isEmpty=false;
		if(searchEditText.getText().toString().equals("")
				&& !isPushSearch()){
			Toast.makeText(activity, R.string.msg_empty_destionation_field, Toast.LENGTH_SHORT).show();
			isEmpty=true;
		}
		return isEmpty;
	}
	
	public boolean isPackSelected(){
		boolean selected=false;
	if(searchableTimes!=null){
		 if(searchableTimes.isEmpty()){
			 Toast.makeText(activity, R.string.hours_pack_label, Toast.LENGTH_SHORT).show();
		 }else{
			 selected=true;
		 }
	}else{
		 Toast.makeText(activity, R.string.hours_pack_label, Toast.LENGTH_SHORT).show();
	}
	return selected;
	}
	
	/**
	 * Rebuilds the chosen moment from year and month fields, the day parsed from the calendar
	 * button and the "H:MM" time button. The trims absorb the space that the %k format in
	 * setActualTime puts before a one-digit hour, as in " 9:30". The moment must be strictly after
	 * now: a time equal to the current minute fails.
	 */
	public boolean isTimeCorrect(){
		boolean correct=false;
		
		String pickerTime=btnTime.getText().toString();
		int dayOfMonth=Integer.valueOf(btnCalendar.getText().toString());
		
		String[] pickerTimeArray=pickerTime.split(":");
		Calendar cal = Calendar.getInstance();
		// Zeroing first clears the milliseconds, which cal.set below does not touch.
		cal.setTimeInMillis(0);
		cal.set(this.getYear(),this.getMonth(), dayOfMonth,Integer.valueOf(pickerTimeArray[0].trim()),Integer.valueOf(pickerTimeArray[1].trim()), 0);
		Date selectedDate=cal.getTime();
		DateTime selectedDateTime=new DateTime(selectedDate);
		DateTime now=DateTime.now();
		if(selectedDateTime.getMillis()<=now.getMillis()){
			Toast.makeText(activity, R.string.msg_time_from_past, Toast.LENGTH_SHORT).show();
		}else{
			correct=true;
		}
		return correct;
	}
	
	/**
	 * Pushed searches are accepted unchecked. Otherwise the text must equal some label, ignoring
	 * case and accents; for example, "malaga" matches "Málaga". When the list is null, this
	 * returns false without a toast.
	 */
	public boolean isDestinationFieldCorrect(){
		boolean isCorrect=false;
		if(isPushSearch()){
			isCorrect=true;
		}else if(autoCompleteItems!=null){
			String normalizedText=Normalizer.normalize(searchEditText.getText().toString(), Normalizer.Form.NFD)
								.replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
			for(int i=0;i<autoCompleteItems.size() && !isCorrect;i++){
				// Accents are removed from each label and from the typed text (NFD, then combining
				// marks stripped) before a case-insensitive compare. This lets typed text with or
				// without accents match an accented label. The first match becomes the selected city.
				String normalizedItem=Normalizer.normalize(autoCompleteItems.get(i).getLabel(), Normalizer.Form.NFD);
							normalizedItem = normalizedItem.replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
				this.checkPushTag();
				if(normalizedItem.equalsIgnoreCase(normalizedText)){
					selectedItem=autoCompleteItems.get(i);
					HotelDataController.getInstance(getActivity()).setSelectedCity(selectedItem);
					isCorrect=true;
				}
			}
			// The toast appears only when a list was searched and nothing matched.
			if(!isCorrect){
				Toast.makeText(activity, R.string.msg_incorrect_destionation_field, Toast.LENGTH_SHORT).show();
			}
		}
		return isCorrect;
	}
	
	/**
	 * getFloat returns 0 for a missing key, so this is true when both coordinates are nonzero or a
	 * "tag" string is present; after checkPushTag clears the arguments, it is false.
	 */
	private boolean isPushSearch(){
		Bundle b = getArguments();
		return (b!=null && b.getFloat("latitude")!=0 && b.getFloat("longitude")!=0)||
				(b!=null && b.getString("tag")!=null);
	}
		/**
		 * Creates the list on first use and ignores a pack that is already present.
		 */
		private void addToSearchableTimes(Integer hoursPack){

		if(searchableTimes==null){
			searchableTimes=new ArrayList<Integer>();
		}
		if(!searchableTimes.contains(hoursPack)){
			searchableTimes.add(hoursPack);
		}
	}
	
	private void removeFromSearchableTimes(Integer hoursPack){
		if(searchableTimes!=null && !searchableTimes.isEmpty()){
			// Because the parameter is an Integer, remove(Object) runs and removes the value, not
			// the element at that index; for example, removing pack constant 3 removes the entry 3
			// wherever it sits.
			searchableTimes.remove(hoursPack);
		}
	}
	
	/**
	 * Builds the search from the box text, or from the selected item's label when they differ,
	 * plus the time, date and pack views. It returns null when the item has neither nonzero
	 * coordinates nor a label.
	 */
	private SearchModel prepareSearchModel(){
		String destination=searchEditText.getText().toString();
		if(searchEditText.getText().toString()!=selectedItem.getLabel()){
			destination=selectedItem.getLabel();
		}
		String time=this.btnTime.getText().toString();
		String day=this.btnCalendar.getText().toString();
		String weekday=this.weekday.getText().toString();
		String month=this.mes.getText().toString();
		// This is the searchableTimes field itself, handed to the SearchModel constructor.
		ArrayList<Integer> hoursPackList=this.getSearchableTimes();
		SearchModel sm=null;
		if(selectedItem!=null && selectedItem.getLatitude()!=0 && selectedItem.getLongitude()!=0){
			sm=new SearchModel(destination, time, this.selectedDate,day, weekday, month, hoursPackList,selectedItem.getLatitude(), selectedItem.getLongitude());
		}else if(selectedItem!=null && selectedItem.getLabel() != null){
			sm=new SearchModel(destination, time, this.selectedDate, day, weekday, month, hoursPackList,selectedItem.getLatitude(), selectedItem.getLongitude());	
		}
		return sm;
	}
	
	public ArrayList<Integer> getSearchableTimes() {
		return searchableTimes;
	}

	public void setSearchableTimes(ArrayList<Integer> searchableTimes) {
		this.searchableTimes = searchableTimes;
	}
	
	/**
	 * Hours 1 to 9 get a leading zero and 0 becomes "00". Minutes are padded only when they are 0,
	 * so (0, 0) gives "00:00" and (9, 30) gives "09:30". hora and min are kept for WSSearchTask.
	 */
	public void setBtnTimeText(int currentHora,int currentMin){
		String hora=String.valueOf(currentHora);
		String min=String.valueOf(currentMin);
		Log.v("min",min);
		if(min.equals("0")){
			min="00";
		}
		if(hora.equals("0")){
			hora="00";
		}
		if(Integer.valueOf(hora)<10 && Integer.valueOf(hora)>0){
			hora="0"+hora;
		}
		btnTime.setText(hora+":"+min);
		this.hora=hora;
		this.min=min;
	}
	
	public int getMonthday() {
		return monthday;
	}

	public void setMonthday(int monthday) {
		this.monthday = monthday;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getWeek() {
		return week;
	}

	public void setWeek(int week) {
		this.week = week;
	}

	public boolean isModifydate() {
		return modifydate;
	}

	public void setModifydate(boolean modifydate) {
		this.modifydate = modifydate;
	}
	
	private void showHotelListFragment(){
		this.init();
	}

	/**
	 * With GPS off, only the enable-GPS dialog is shown and no search starts; with GPS on, a
	 * current location starts a here-and-now search, and no location gives a toast.
	 */
	protected void init() {
		//Check to see if GPS is on and if not, prompt the user to enable it
		final LocationManager manager = (LocationManager) getActivity().getSystemService( Context.LOCATION_SERVICE );
		boolean gpsEnabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		if(!gpsEnabled){
			LocationFinder.EnableGpsDialogFragment dialog = new LocationFinder.EnableGpsDialogFragment();
			dialog.show(getActivity().getSupportFragmentManager(), "enableGpsDialog");
		}else{
			//initialize location finder
			locationFinder = new LocationFinder(getActivity());
			location = locationFinder.getCurrentLocation(); 
			if(location != null){
				isHereNow=true;
				new WSSearchTask(isHereNow).execute();
			}else{
				Toast.makeText(getActivity(), "unable to get current location", Toast.LENGTH_SHORT).show();
			}
			
		}
	}

	/**
	 * Unlike isDestinationFieldCorrect, this needs an exact, case- and accent-sensitive match with
	 * some label.
	 */
	public boolean isAutoCompleteItem() {
		if(autoCompleteItems!=null){
			for (int i = 0; i < autoCompleteItems.size(); i++) {
				String label=autoCompleteItems.get(i).getLabel();
				String text=this.searchEditText.getText().toString();
				if(text.equals(label)){
					return true;
				}
			}
		}
		return false;
	}



	/**
	 * The constructor runs on the caller's thread at click time, so the model captures the fields
	 * as they are then; later edits do not reach a running search.
	 */
	class WSSearchTask extends AsyncTask<Void, Void, Void>{
		  ProgressDialog dialog;
		  ArrayList<HotelData> hotelDataList;
		  String response;
		  boolean isHereNow;
		  SearchModel searchModel;
		  
		  public WSSearchTask(boolean isHereNow){
			    this.isHereNow=isHereNow;
			  	if(isHereNow){
			    	// The double coordinates go through their text form to become floats, losing
			    	// precision beyond float range.
			    	searchModel = new SearchModel(Float.parseFloat(String.valueOf(location.getLatitude())),
				  								  Float.parseFloat(String.valueOf(location.getLongitude())));
			    }else{
			     	searchModel=HomeFragment.this.prepareSearchModel();
			    }
				searchModel.setHour(hora);
				searchModel.setMinutes(min);
				searchModel.setHereNow(isHereNow);
				if(isHereNow){
					searchModel.setLocation(location);
					searchModel.setDate(HomeFragment.this.selectedDate);
				}
			}

		  @Override
		  protected void onPreExecute() {
			// The stock progress dialog is restyled with a transparent background and a custom
			// layout.
			this.dialog = ProgressDialog.show(activity, null, "cargando");
			this.dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
			this.dialog.setContentView(R.layout.kanguru_progress);
			this.dialog.show();
			
		    super.onPreExecute();
		  }

		@Override
		protected Void doInBackground(Void... params) {
			// hasResult turns false only for an empty, non-null list, so a null list is still
			// reported to Flurry as having results.
			boolean hasResult=true;
			OriginHelper.getInstance().setOrigin("Org\u00e1nica");
			try{
					if(isHereNow){
						hotelDataList=WSControllerClient.searchHereNow(activity,
								location.getLatitude(),
								location.getLongitude(),
								null, selectedDate,searchModel.getTime());
					}else{
						hotelDataList=WSControllerClient.search(activity,
							searchModel.getDestination(),
							searchModel.getHoursPackList(),
							searchModel.getDate(),
							searchModel.getTime(),
							selectedItem);
					}
					if(hotelDataList!=null && hotelDataList.isEmpty()){
						hasResult=false;
					}
					FlurryController.ResultSearch(hasResult, isHereNow,
							searchModel.getDestination(),
							searchModel.getHoursPackList(),
							searchModel.getDate(),
							searchModel.getTime());
					
					// The model is stored before onPostExecute runs; loadHotelDetails reads it
					// back from the controller.
					HotelDataController.getInstance(activity).setCurrentSearchModel(searchModel);
					eMMa.trackEvent(getActivity(),"cb689e3600c0214065ca81407f5a2aed");
			}catch (Exception e) {
				// Any failure cancels the task, so AsyncTask calls onCancelled, which shows the
				// server error, instead of onPostExecute.
				this.cancel(true);
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onCancelled() {
			if(this.dialog!=null && this.dialog.isShowing()){
				this.dialog.dismiss();
			}
			// The error dialog is shown only if no other dialog is flagged, and its dismiss
			// listener clears the flag again.
			Dialog d = GuiUtil.showErrorDialog(getActivity(),getString(R.string.server_error),false);
			synchronized (activity) {
				if(!isDialogShowing){
					d.show();
					isDialogShowing=true;
				}
				
				
				d.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						isDialogShowing=false;
					}
				});
			}
			super.onCancelled();
		}
		
		@Override
		protected void onPostExecute(Void result) {
			if(this.dialog!=null && this.dialog.isShowing()){
				this.dialog.dismiss();
			}
			if(isCancelled()){
				Dialog d = GuiUtil.showErrorDialog(getActivity(),getString(R.string.server_error),false);
				synchronized (activity) {
					if(!isDialogShowing){
						d.show();
						isDialogShowing=true;
					}
				
					d.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							isDialogShowing=false;
						}
					});
				}
			}else{
				// The list is stored even when null. Null or empty shows the no-rooms dialog, one
				// hotel opens its details directly, and two or more open the list fragment.
				HotelDataController.getInstance(activity).setHotelDataArrayList(hotelDataList);
				if(hotelDataList==null||hotelDataList.isEmpty()){
					eMMa.trackEvent(getActivity(),"b3808fd57450bb85a0a34974ab548f73");
					this.showErrorScreen();
				}else{
					// The list is non-empty here, so "<= 1" means exactly one hotel.
					if (hotelDataList.size() <= 1) {
						this.loadHotelDetails();
						HotelDetailsFragment fragment = new HotelDetailsFragment();
						fragment.setHotelData(hotelDataList.get(0));
						GuiUtil.attachFragment(((FragmentActivity)activity), R.id.TabsActivity_fragment, fragment);
					}else{
						GuiUtil.attachFragment(((FragmentActivity)activity), R.id.TabsActivity_fragment, new HotelListFragment());
					}
				}
			}
			super.onPostExecute(result);
		}

		/**
		 * Takes the model saved in doInBackground, adds the single hotel's id and url_nice, and
		 * stores it again before the details fragment is attached.
		 */
		private void loadHotelDetails() {
			this.searchModel=HotelDataController.getInstance(getActivity()).getCurrentSearchModel();
			this.searchModel.setId(hotelDataList.get(0).getHotel().getId());
			this.searchModel.setUrl_nice(hotelDataList.get(0).getHotel().getUrl_nice());
			HotelDataController.getInstance(getActivity()).setCurrentSearchModel(this.searchModel);
		}
		
		private void showErrorScreen(){
			if(this.dialog!=null && this.dialog.isShowing()){
				this.dialog.dismiss();
			}
			Dialog d =GuiUtil.showErrorDialog(getActivity(),
											  getString(R.string.msg_no_rooms_available),
											  getString(R.string.title_no_rooms_available),
											  false);
				synchronized (activity) {
					if(!isDialogShowing){
						d.show();
						isDialogShowing=true;
					}
				
					d.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							isDialogShowing=false;
						}
					});
				}
		}
	}
	class RetrieveAutoCompleteTask extends AsyncTask<String, Void, Void>{
		ProgressDialog dialog;
		@Override
		protected void onPreExecute() {
			// The flag and spinner stay on until onPostExecute or onCancelled clears them.
			isRequestingCities=true;
			showProgress();
			super.onPreExecute();
		}
		
		@Override
		protected Void doInBackground(String... params) {
			try {
				autoCompleteItems=WSControllerClient.retrieveAutoCompleteList(activity);
			} catch (Exception e) {
				this.cancel(true);
				e.printStackTrace();
			}
						return null;
		}

		@Override
		protected void onCancelled() {
			isRequestingCities=false;
			hideProgress();
			super.onCancelled();
		}
		@Override
		protected void onPostExecute(Void result) {
			isRequestingCities=false;
			hideProgress();
			// Searching is enabled once the fetch ends, even if it returned null.
			btnSearch.setEnabled(true);
			// A paused fragment, a cancelled task or a null list leaves the current adapter in
			// place.
			if(!isPaused && !isCancelled() && autoCompleteItems!=null){
				searchEditText.setAdapter(new AutoCompleteAdapter(getActivity(), 
																R.layout.auto_complete_item, 
																autoCompleteItems));
			}
			super.onPostExecute(result);
		}
	}
	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	/**
	 * Returns whether the error message was visible; if so, it hides the message and shows the
	 * content again. With no view, this returns false.
	 */
	public boolean isShowingError(){
		boolean isShowingError=false;
		if(this.getView()!=null){
			if(this.getView().findViewById(R.id.errorMsg).getVisibility()==View.VISIBLE){
				isShowingError=true;
			}else{
				isShowingError=false;
			}
		}
		if(isShowingError){
			getView().findViewById(R.id.home_content).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.errorMsg).setVisibility(View.GONE);
		}
		return isShowingError;
	}

	/**
	 * Rounds the current time up to the next half hour: minutes below 30 become 30, minutes above
	 * 30 become the next hour at 00, and exactly 30 is kept. For example, 14:10 becomes 14:30 and
	 * 14:45 becomes 15:00.
	 */
	public void setActualTime(){     
		
		Time today = new Time(Time.getCurrentTimezone());		   
		today.setToNow();  
		
		if(today.minute<30){
			
			today.minute=30;
			
		}else if (today.minute>30){
			today.minute=0;
			today.hour+=1;
			// After 23:31 or later, the time moves on to 0:00 of the next day, which the calendar
			// button then shows.
			if(today.hour==24){
				// normalize(false) carries hour 24 into the next day and returns its millis for
				// the calendar button.
				setBtnCalendarText(new Date(today.normalize(false)));
			  
			}
		}
		 
		this.hora=String.valueOf(today.hour);
		if(Integer.valueOf(this.hora)<=9){
			this.hora="0"+this.hora;
		}
		this.min=String.valueOf(today.minute);
		if(this.min.equals("0")){
			this.min="00";
			
		}
	               
		// %k leaves a space before one-digit hours, which isTimeCorrect trims when parsing.
		this.btnTime.setText(today.format("%k:%M"));
	              
		this.modifytime=true;
		}
	/**
	 * Spanish and Catalan locales get Spanish abbreviations and every other language gets English
	 * ones; a value outside Calendar's 1 to 7 leaves sem unchanged.
	 */
	public void setSem(int week) {
		
		if(!Locale.getDefault().getLanguage().equals("es") && !Locale.getDefault().getLanguage().equals("ca")) {
			if (week ==Calendar.MONDAY ) {
				this.sem="MON";
			} else if (week ==Calendar.TUESDAY ) {
				this.sem="TUE";
			} else if (week==Calendar.WEDNESDAY ){
				this.sem="WED";
		} else if (week == Calendar.THURSDAY) {
				this.sem="THU";
		} else if (week == Calendar.FRIDAY) {
				this.sem="FRI";
			} else if (week==Calendar.SATURDAY){
				this.sem="SAT";
		} else if (week==Calendar.SUNDAY ){
				this.sem="SUN";
			}
			
		} else {
			if (week==Calendar.MONDAY  ) {
				this.sem="LUN";
			} else if (week==Calendar.TUESDAY ) {
				this.sem="MAR";
			} else if (week==Calendar.WEDNESDAY ) {
				this.sem="MIE";
			} else if (week==Calendar.THURSDAY ) {
				this.sem="JUE";
			} else if (week==Calendar.FRIDAY   ) {
				this.sem="VIE";
			} else if (week==Calendar.SATURDAY  ) {
				this.sem="SAB";
			} else if (week==Calendar.SUNDAY ) {
				this.sem="DOM";
			}	
		}
	}
	
	/**
	 * Maps a zero-based Calendar month to a three-letter label, using the same locale rule as
	 * setSem; a value outside 0 to 11 leaves ms unchanged.
	 */
	public void setMes(int month) {
		
		if(!Locale.getDefault().getLanguage().equals("es") && !Locale.getDefault().getLanguage().equals("ca")){
			if (month == Calendar.JANUARY) {
				this.ms="JAN";
			} else if (month == Calendar.FEBRUARY) {
				this.ms="FEB";
			} else if (month == Calendar.MARCH) {
				this.ms="MAR";
		} else if (month == Calendar.APRIL) {
				this.ms="APR";
			} else if (month == Calendar.MAY) {
				this.ms="MAY";
			} else if (month == Calendar.JUNE) {
				this.ms="JUN";
			} else if (month == Calendar.JULY) {
				this.ms="JUL";
			} else if (month == Calendar.AUGUST) {
				this.ms="AUG";
			} else if (month == Calendar.SEPTEMBER) {
				this.ms="SEP";
			} else if (month == Calendar.OCTOBER) {
				this.ms="OCT";
			} else if (month == Calendar.NOVEMBER) {
				this.ms="NOV";
			} else if (month == Calendar.DECEMBER) {
				this.ms="DEC";
			}
			
		} else {
			
			if (month == Calendar.JANUARY) {
				this.ms="ENE";
			} else if (month == Calendar.FEBRUARY) {
				this.ms="FEB";
			} else if (month == Calendar.MARCH) {
				this.ms="MAR";
		} else if (month == Calendar.APRIL) {
				this.ms="ABR";
			} else if (month == Calendar.MAY) {
				this.ms="MAY";
			} else if (month == Calendar.JUNE) {
				this.ms="JUN";
			} else if (month == Calendar.JULY) {
				this.ms="JUL";
			} else if (month == Calendar.AUGUST) {
				this.ms="AGO";
			} else if (month == Calendar.SEPTEMBER) {
				this.ms="SEP";
			} else if (month == Calendar.OCTOBER) {
				this.ms="OCT";
			} else if (month == Calendar.NOVEMBER) {
				this.ms="NOV";
			} else if (month == Calendar.DECEMBER) {
				this.ms="DIC";
			}
			
		}
	}
	
	
	/**
	 * The first call reads today and sets modifydate; later calls only redraw the stored fields.
	 * Both paths end by rebuilding selectedDate.
	 */
	public void setActualDate() {
		
		if(!modifydate){
		Time today = new Time(Time.getCurrentTimezone());
		today.setToNow();
		    		this.monthday=today.monthDay;
		    		this.month=today.month;
		    		// Time numbers weekdays from 0 (Sunday), and Calendar from 1 (Sunday), so
		    		// adding 1 gives the Calendar value setSem expects.
		    		this.week = today.weekDay + 1;
                   if(this.monthday<10){
                	   this.btnCalendar.setText("0" + this.monthday);
                }else{
                	   this.btnCalendar.setText("" + this.monthday);
                }
		    	this.setSem(week);
		    	this.setMes(this.month);
		    	this.weekday.setText("" + this.sem);
		    	this.mes.setText("" + this.ms);
		        modifydate=true;
		        this.year = today.year;
		}else{
			 if(this.monthday<10){
				 this.btnCalendar.setText("0" + this.monthday);
		      }else{
			 	  this.btnCalendar.setText("" + this.monthday);
		    }
		    	this.setSem(week);
		    	this.setMes(this.month);
		    	this.weekday.setText("" + this.sem);
		    	this.mes.setText("" + this.ms);
		    	this.weekday.setText("" + this.sem);
		        this.mes.setText("" + this.ms);
		}
		selectedDate = this.year+"-"+(this.month+1)+"-"+this.monthday;
	}
	 
	@Override
	 public void onAttach(Activity activity) {
		super.onAttach(activity);
	 }
	
	@Override
	public void onDetach() {
		// tabsActivity is set in onActivityCreated, which this relies on having run.
		tabsActivity.checkBackground();
		super.onDetach();
	}

	@Override
	public void afterTextChanged(Editable arg0) {
		searchEditText.clearComposingText();
		searchEditText.clearListSelection();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// A missing list is fetched lazily on typing, and only when no fetch is in flight.
		if(autoCompleteItems == null && !isRequestingCities){
			new RetrieveAutoCompleteTask().execute();
		}
		if(s.toString().equals("")){
			searchEditText.clearComposingText();
			searchEditText.clearListSelection();
			AutoCompleteAdapter aca= (AutoCompleteAdapter)searchEditText.getAdapter();
			if(aca != null)	{
				aca.notifyDataSetChanged();
			}
			// Clearing the box drops the previous pick, so it cannot feed the next search.
			selectedItem = null;
		}
	}



	@Override
	public void onPause() {
		isPaused=true;
		super.onPause();
	}
	
	private void showProgress() {
		lupa.setVisibility(View.GONE);
		progressAutoComplete.setVisibility(View.VISIBLE);
	}
	
	private void hideProgress() {
		lupa.setVisibility(View.VISIBLE);
		progressAutoComplete.setVisibility(View.GONE);
	}

	class VisitHomeTask extends AsyncTask<Void,Void,Void>{
		@Override
		protected Void doInBackground(Void... arg0) {
			FlurryController.userEnterIn("Home");
			return null;
		}
	}
	
	public void setBtnTimeText(String time){
		btnTime.setText(time);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		GuiUtil.hideKeyBoard(getActivity());
		// The picked item is stored here, but a later search runs isDestinationFieldCorrect, which
		// replaces selectedItem with the first label matching the text.
		selectedItem = (AutoCompleteItem) parent.getAdapter().getItem(position);
		HotelDataController.getInstance(getActivity()).setSelectedCity(selectedItem);
		searchEditText.clearListSelection();

	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		GuiUtil.hideKeyBoard(getActivity());
		LocalFragmentManager.getInstance(getActivity())
		.setCurrentOrigin("Organic Search");
		// The keyboard action runs only the empty and destination checks, not the pack or time
		// checks, and needs the list loaded. It returns true to consume the action.
		if(autoCompleteItems!= null && !isDestinationFieldEmpty() && isDestinationFieldCorrect()){
			isHereNow=false;
			new WSSearchTask(isHereNow).execute();
		}
		return true;
	}

	public CaldroidFragment getDialogCaldroidFragment() {
		return dialogCaldroidFragment;
	}

	public void setDialogCaldroidFragment(CaldroidFragment dialogCaldroidFragment) {
		this.dialogCaldroidFragment = dialogCaldroidFragment;
	}

	public boolean isDialogShowing() {
		return isDialogShowing;
	}

	public void setDialogShowing(boolean isDialogShowing) {
		this.isDialogShowing = isDialogShowing;
	}
	
}
